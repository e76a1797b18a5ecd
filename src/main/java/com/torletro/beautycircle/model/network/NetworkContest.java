package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.Model;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.PromisedTask;

/**
 * Contests: posts sent to a contest carry a "Contest" attachment whose metadata is the
 * {@link ContestInfo}; during the vote period the signed-in user may vote for them.
 */
public class NetworkContest {

    private NetworkContest() {
    }

    /** The contest a post takes part in (metadata of its contest attachment). */
    public static class ContestInfo extends Model {
        public Long contestId;
        public Boolean isVotePeriod;
    }

    /** The answer to a vote: result.status is "OK", or "Repeat" for a second vote. */
    public static class ContestResult extends Model {
        public Result result;

        public static class Result extends Model {
            public String status;
        }
    }

    /** Votes for the post as the signed-in user. */
    public static PromisedTask<?, ?, ContestResult> vote(final long postId) {
        return SessionRequests.post(new SessionRequests.Call<ContestResult>() {
            @Override
            String url(Key.Init.Response r) {
                return r.contest != null ? r.contest.votePost : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("token", AccountManager.getAccountToken());
                request.addParam("postId", postId);
            }

            @Override
            ContestResult parse(String json) {
                return Model.fromJson(ContestResult.class, json);
            }
        });
    }
}

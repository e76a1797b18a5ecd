/*
 * Fetches notification campaigns by chaining four PromisedTasks. The first rewrites the request's
 * "product" parameter, the next sends the request once with no retry, the third turns the response
 * into a string, and the last parses that string into a campaign list. The first task is started
 * at once, and each later task is attached with then(). The last task in the chain is returned so
 * the caller can pick up the parsed list.
 */
package com.renvivel.rulenotification;

import android.net.Uri;

import com.renvivel.model.Model;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.HttpRequest;

import java.util.List;

public class NetworkTask
{
    @SuppressWarnings("WeakerAccess")
    public static class GetCampaignsResult extends Model
    {
        public String status;
        public List<NotificationCampaign> campaigns;
    }

    public static PromisedTask<String, Void, List<NotificationCampaign>> fetchCampaigns(final HttpRequest request)
    {
        final PromisedTask<Void, Void, HttpRequest> prepareRequestTask =
                new PromisedTask<Void, Void, HttpRequest>()
                {
                    @Override
                    protected HttpRequest run(Void aVoid) throws Throwable
                    {
                        // A null request is not rejected here; it is passed on unchanged to the
                        // sending task.
                        if (request != null)
                        {
                            String encodedProduct = request.getParam("product");
                            if (encodedProduct != null)
                            {
                                // The encoded value is removed before the decoded one is added, so
                                // the key ends up holding only the decoded text. For example,
                                // "a%20b" becomes "a b".
                                request.removeParam("product");
                                request.addParam("product", Uri.decode(encodedProduct));
                            }
                        }
                        return request;
                    }
                };
        // Only the first task is started by hand. Each task hooked up below through then() runs
        // when the one before it hands over its result.
        prepareRequestTask.execute(null);

        PromisedTask<HttpRequest, Float, NetTask.HttpResponse> sendRequestTask =
                NetTask.getNoRetry();
        prepareRequestTask.then(sendRequestTask);

        PromisedTask<NetTask.HttpResponse, Void, String> responseTask =
                new NetTask.ResponseStringTask();
        sendRequestTask.then(responseTask);

        PromisedTask<String, Void, List<NotificationCampaign>> parseResponseTask =
                new PromisedTask<String, Void, List<NotificationCampaign>>()
        {
            @Override
            protected List<NotificationCampaign> run(String responseBody) throws Throwable
            {
                // The result is null in two cases: the body fails to parse, or it parses but has
                // no campaigns list. Callers must handle null as well as an empty list.
                GetCampaignsResult result = Model.fromJson(GetCampaignsResult.class, responseBody);
                if (result == null || result.campaigns == null)
                    return null;
                return result.campaigns;
            }
        };
        responseTask.then(parseResponseTask);

        return parseResponseTask;
    }
}

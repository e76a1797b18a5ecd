/*
 * Runs a POST API call on the task's thread and completes the inherited future with a parsed
 * response. run first offers a cached result, then posts buildParams and parses the text with the
 * subclass's parseResponse. It then dispatches on the response status. Any throwable, including
 * the exception that handleError throws, is set on the future.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.fetch;

import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.BaseResponse;

public abstract class ApiRequestTask<Result extends BaseResponse> extends PostRequestTask<Result> {

    /**
     * If this returns null, result.getStatus() in run throws, and run reports that throwable
     * through the future.
     */
    protected abstract Result parseResponse(final String responseText);

    /**
     * A non-null return completes the future without any network call.
     */
    protected Result getCachedResult() {
        return null;
    }

    protected void onResultReceived(final Result result) {
        // empty
    }

    /**
     * The hook runs before the future completes, and an exception it throws becomes the future's
     * failure instead of the result.
     */
    protected void handleSuccess(final Result result) {
        onResultReceived(result);
        future.set(result);
    }

    protected void handleError(final Result result) {
        throw new NetworkManager.StatusErrorException(result.getErrorMessage());
    }

    /**
     * A status other than OK or ERROR fails the task in the same way as ERROR, unless a subclass
     * overrides this.
     */
    protected void handleUnknownStatus(final Result result) {
        handleError(result);
    }

    @Override
    public void run() {
        try {
            final Result cachedResult = getCachedResult();
            if (null != cachedResult) {
                future.set(cachedResult);
                return;
            }
            final String responseText = post(buildParams());
            final Result result = parseResponse(responseText);
            switch (result.getStatus()) {
                case OK:
                    handleSuccess(result);
                    break;
                case ERROR:
                    handleError(result);
                    break;
                default:
                    handleUnknownStatus(result);
                    break;
            }
        } catch (final Throwable e) {
            future.setException(e);
        }
    }
}

/*
 * Runs postItemView.onReported for the view held by a CommentLoginCallback, which hands this
 * runnable to the report dialog.
 */
package com.torletro.beautycircle.utility.post;

class CommentDialogRunnable implements Runnable
{
    final CommentLoginCallback callback;

    CommentDialogRunnable(CommentLoginCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        this.callback.postItemView.onReported(this.callback.view);
    }
}

/*
 * Completion callback for a block request. When the fragment is still added, it flips the cached
 * isBlocked flag so the overflow menu offers the opposite action next time, and it shows a
 * confirmation toast.
 */
package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.utility.ToastUtils;
import com.pf.common.utility.PromisedTask;

class BlockUserTask extends PromisedTask.TaskCallback<Void>
{
    final BlockConfirmListener confirmListener;

    BlockUserTask(BlockConfirmListener confirmListener) {
        super();
        this.confirmListener = confirmListener;
    }

    @Override
    public void onSuccess(Void args) {
        // User may have navigated away by the time the task completes.
        if (confirmListener.tokenCallback.menuItemListener.menuListener.fragment.isAdded()) {
            // Null is treated as false, so a null flag becomes true.
            confirmListener.tokenCallback.menuItemListener.menuListener.fragment.userInfo.isBlocked = !Boolean.TRUE.equals(confirmListener.tokenCallback.menuItemListener.menuListener.fragment.userInfo.isBlocked);
            ToastUtils.showCenterToast(StringResourceIds.bc_post_more_menu_block_toast);
        }
    }

    @Override
    public void onFailure(int reason) {}

    @Override
    public void onCancel() {
        // Cancellation is routed to onFailure with the cancel code.
        onFailure(PromisedTask.ERROR_CANCELLED);
    }
}

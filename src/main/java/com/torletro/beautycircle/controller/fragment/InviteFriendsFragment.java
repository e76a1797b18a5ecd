/*
 * Invite-friends page in which the user picks a channel tab (contacts, Twitter or more) and then
 * an invite action. bindChannelButtons wires the tab buttons and bindInviteActions wires the
 * actions of each panel. updatePanels uses selectedChannel to show one panel and mark one button
 * as activated, so it needs the buttons and the panels found first. Each action creates an
 * InviteEvent and then shares the invite's share info through ShareOutUtils with a channel key;
 * this only happens when the host activity is a BaseFbActivity and share info exists, and
 * otherwise the attempt is logged.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.dialogs.AlertDialog;

import com.torletro.beautycircle.BaseFbActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.clflurry.InviteEvent;
import com.torletro.beautycircle.utility.ShareOutUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;

public class InviteFriendsFragment extends PageableListViewFragment {
    /**
     * 0 selects contacts, 2 selects Twitter and 3 selects more; no other value is ever assigned.
     */
    private int selectedChannel = 0;
    private View contactsButton;
    private View contactsPanel;
    private View twitterButton;
    private View twitterPanel;
    private View moreButton;
    private View morePanel;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.bc_fragment_page_invite_friend, container, false);

        // Buttons are bound before actions, because bindInviteActions ends with updatePanels,
        // which touches both buttons and panels.
        bindChannelButtons();
        bindInviteActions();

        dispatchBottomBarCreated();
        return rootView;
    }

    private void bindChannelButtons() {
        contactsButton = rootView.findViewById(BeautyCircleResourceIds.bc_invite_contacts);
        twitterButton = rootView.findViewById(BeautyCircleResourceIds.bc_invite_twitter);
        moreButton = rootView.findViewById(BeautyCircleResourceIds.bc_invite_more);

        // The Twitter tab appears only on Google Play store builds with the Twitter app installed
        // and enabled.
        if (!PackageUtils.isNonGoogleStoreBuild() && PackageUtils.isPackageEnabled(getContext(), "com.twitter.android")) {
            twitterButton.setVisibility(View.VISIBLE);
        }

        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InviteEvent("click_platform", "contact");
                // Each tab click creates an InviteEvent naming the platform, stores the channel,
                // and then refreshes which panel is shown.
                selectedChannel = 0;
                updatePanels();
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InviteEvent("click_platform", "twitter");
                selectedChannel = 2;
                updatePanels();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InviteEvent("click_platform", "more");
                selectedChannel = 3;
                updatePanels();
            }
        });
    }

    private void bindInviteActions() {
        contactsPanel = rootView.findViewById(BeautyCircleResourceIds.bc_invite_panel_contacts);
        twitterPanel = rootView.findViewById(BeautyCircleResourceIds.bc_invite_panel_twitter);
        morePanel = rootView.findViewById(BeautyCircleResourceIds.bc_invite_panel_more);

        // Read once when the view is created; every action below uses this same share info.
        final ShareOutUtils.ShareInfo shareInfo = ShareOutUtils.getInviteShareInfo();

        View inviteByContacts = rootView.findViewById(BeautyCircleResourceIds.bc_invite_via_contacts);
        if (inviteByContacts != null) {
            inviteByContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new InviteEvent("invite_via_contact", "contact");
                    FragmentActivity a = getActivity();
                    // The cast needs a BaseFbActivity host; without one, or without share info,
                    // the click is only logged.
                    if (a instanceof BaseFbActivity && shareInfo != null) {
                        ShareOutUtils.share((BaseFbActivity) a, shareInfo, "x.sms");
                    } else {
                        Log.i("PageInviteFriendsFragment", "Send invitation (CONTACT) without a BaseFbActivity: " + shareInfo);
                    }
                }
            });
        }

        View inviteByTwitter = rootView.findViewById(BeautyCircleResourceIds.bc_invite_via_twitter);
        if (inviteByTwitter != null) {
            inviteByTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new InviteEvent("invite_via_twitter", "twitter");
                    FragmentActivity a = getActivity();
                    if (a instanceof BaseFbActivity && shareInfo != null) {
                        ShareOutUtils.share((BaseFbActivity) a, shareInfo, "com.twitter.android");
                    } else {
                        Log.i("PageInviteFriendsFragment", "Send invitation (TWITTER) without a BaseFbActivity: " + shareInfo);
                    }
                }
            });
        }

        View inviteByEmail = rootView.findViewById(BeautyCircleResourceIds.bc_invite_via_email);
        if (inviteByEmail != null) {
            inviteByEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new InviteEvent("invite_via_mail", "more");
                    FragmentActivity a = getActivity();
                    if (a instanceof BaseFbActivity && shareInfo != null) {
                        ShareOutUtils.share((BaseFbActivity) a, shareInfo, "x.email");
                    } else {
                        Log.i("PageInviteFriendsFragment", "Send invitation (MAIL) without a BaseFbActivity: " + shareInfo);
                    }
                }
            });
        }

        View inviteByLine = rootView.findViewById(BeautyCircleResourceIds.bc_invite_via_line);
        // The LINE action becomes visible and clickable only when the LINE app is installed and
        // enabled.
        if (inviteByLine != null && PackageUtils.isPackageEnabled(getContext(), "jp.naver.line.android")) {
            inviteByLine.setVisibility(View.VISIBLE);
            inviteByLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new InviteEvent("invite_via_line", "more");
                    FragmentActivity a = getActivity();
                    if (a instanceof BaseFbActivity && shareInfo != null) {
                        ShareOutUtils.share((BaseFbActivity) a, shareInfo, "jp.naver.line.android");
                    } else {
                        Log.i("PageInviteFriendsFragment", "Send invitation (LINE) without a BaseFbActivity: " + shareInfo);
                    }
                }
            });
        }

        View inviteByCopyLink = rootView.findViewById(BeautyCircleResourceIds.bc_invite_via_copy_link);
        if (inviteByCopyLink != null) {
            inviteByCopyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new InviteEvent("copy_link", "more");
                    Activity a = getActivity();
                    if (a instanceof BaseFbActivity && shareInfo != null) {
                        // The clipboard text is the share text, then a space, then the share URL
                        // that the activity builds for the copy-link channel.
                        String data = shareInfo.text + " " + ((BaseFbActivity) a).getShareUrl(shareInfo, "copylink");
                        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, data));

                        String title = a.getString(StringResourceIds.bc_invite_copy_link_dialog_title);
                        String message = a.getString(StringResourceIds.bc_invite_copy_link_dialog_desc);
                        // After copying, a styled dialog with a single OK button confirms it; the
                        // OK button has no handler, so it only closes the dialog.
                        AlertDialog.Builder alert = new AlertDialog.StyledBuilder(a);
                        alert.setTitle(title);
                        alert.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                        alert.setMessage(message);
                        alert.show();
                    } else {
                        Log.i("PageInviteFriendsFragment", "Send invitation (LINK) without a BaseFbActivity: " + shareInfo);
                    }
                }
            });
        }

        // Shows the contacts panel at first, because selectedChannel starts at 0.
        updatePanels();
    }

    private void updatePanels() {
        // Exactly one panel is visible and one button activated for the channels 0, 2 and 3.
        contactsPanel.setVisibility(selectedChannel == 0 ? View.VISIBLE : View.GONE);
        twitterPanel.setVisibility(selectedChannel == 2 ? View.VISIBLE : View.GONE);
        morePanel.setVisibility(selectedChannel == 3 ? View.VISIBLE : View.GONE);

        contactsButton.setActivated(selectedChannel == 0);
        twitterButton.setActivated(selectedChannel == 2);
        moreButton.setActivated(selectedChannel == 3);
    }
}

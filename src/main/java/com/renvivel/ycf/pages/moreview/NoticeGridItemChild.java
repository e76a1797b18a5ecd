package com.renvivel.ycf.pages.moreview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivel.ycf.R;

/**
 * The expanded part of one notice: its description and, when the notice has an action, the action
 * button. The view's tag is the notice's group position, which the action listener reads.
 */
public class NoticeGridItemChild extends RelativeLayout
{
    protected final Context context;
    private View contentView;
    private TextView descriptionText;
    private TextView actionButton;

    public NoticeGridItemChild(Context context)
    {
        super(context);
        this.context = context;
        initView();
    }

    protected void initView()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.notice_grid_item_child, this);
        contentView = inflatedView.findViewById(R.id.NoticeItemChildContent);
        descriptionText = (TextView) inflatedView.findViewById(R.id.NoticeItemDescription);
        actionButton = (TextView) inflatedView.findViewById(R.id.NoticeItemActionButton);
    }

    /**
     * Clicks on the action button go to the listener with this view as the clicked view, so the
     * listener can read the tag.
     */
    public void setActionOnclickListener(final View.OnClickListener listener)
    {
        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onClick(NoticeGridItemChild.this);
            }
        });
    }

    public void setFeatureDescription(String description)
    {
        descriptionText.setText(description);
    }

    /**
     * A notice without an action name shows no action button.
     */
    public void setActionName(String actionName)
    {
        actionButton.setText(actionName);
        actionButton.setVisibility(TextUtils.isEmpty(actionName) ? View.GONE : View.VISIBLE);
    }

    public void setExpanded(boolean expanded)
    {
        contentView.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}

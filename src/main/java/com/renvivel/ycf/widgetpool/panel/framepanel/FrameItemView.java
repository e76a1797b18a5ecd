/*
 * A grid cell for one frame that inflates frame_item_view into itself. Its setters show or hide
 * the thumbnail, check mark, close button, new badges and "more" button. A small state object
 * drives in-place download: setCanInPlaceDownload picks the starting state, each advanceState call
 * moves to the next state, and isInProgress reports whether the progress phase is current. Close
 * and download clicks are forwarded with the item view itself as the argument, so a listener can
 * read the tag set on it.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renvivel.ycf.R;

public class FrameItemView extends RelativeLayout
{
	/**
	 * Never null once the view is constructed, because bindViews ends by calling
	 * setCanInPlaceDownload(false).
	 */
	private FrameItemState state;

	private ProgressBar progressBar;
	private View closeButton;
	private View downloadButton;
	private View checkIcon;
	private View contentArea;
	private View moreButton;
	private View progressContainer;
	private ImageView imageView;

	private View newIcon;
	public View moreNewIcon;//more button icon

	// In-place download states: no download -> download button -> progress -> download button.
	private abstract class FrameItemState
	{
		public abstract FrameItemState advance();
	}

	private class NoDownloadState extends FrameItemState
	{
		NoDownloadState()
		{
			super();
			downloadButton.setVisibility( View.GONE );
			progressContainer.setVisibility( View.GONE );
		}

		@Override
		public FrameItemState advance()
		{
			return this;
		}
	}

	private class DownloadButtonState extends FrameItemState
	{
		DownloadButtonState()
		{
			super();
			downloadButton.setVisibility( View.VISIBLE );
			progressContainer.setVisibility( View.GONE );
		}

		@Override
		public FrameItemState advance()
		{
			setProgress( 0 );
			downloadButton.setVisibility( View.GONE );
			progressContainer.setVisibility( View.VISIBLE );

			return new ProgressState();
		}
	}

	private class ProgressState extends FrameItemState
	{
		ProgressState()
		{
			super();
		}

		@Override
		public FrameItemState advance()
		{
			setProgress( 0 );
			downloadButton.setVisibility( View.VISIBLE );
			progressContainer.setVisibility( View.GONE );

			return new DownloadButtonState();
		}
	}

	public FrameItemView( Context context )
	{
		super( context );
		final LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		// With this view as root, the layout is attached to it and inflate returns this, so
		// layoutView and this find the same children.
		View layoutView = inflater.inflate( R.layout.frame_item_view, this );

		bindViews( layoutView );
	}

	private void bindViews( View layoutView )
	{
		imageView = ( ImageView ) layoutView.findViewById( R.id.frameItemImage );
		checkIcon = layoutView.findViewById( R.id.frameItemCheck );
		newIcon = layoutView.findViewById( R.id.frameItemNewIcon );
		moreButton = layoutView.findViewById( R.id.frameItemMoreButton );
		contentArea = layoutView.findViewById( R.id.frameItemContentArea );
		closeButton = layoutView.findViewById( R.id.frameItemCloseButton );
		downloadButton = layoutView.findViewById( R.id.frameItemDownloadButton );
		progressContainer = layoutView.findViewById( R.id.downloadItemProgressContainer );
		progressBar = ( ProgressBar ) progressContainer.findViewById( R.id.downloadItemProgress );
		moreNewIcon = findViewById( R.id.frameItemMoreNewIcon );

		setCanInPlaceDownload( false );
	}

	private void showDefaultImage()
	{
		imageView.setImageResource( R.drawable.frame_default );
	}

	public boolean isInProgress()
	{
		return state instanceof ProgressState;
	}

	public void advanceState()
	{
		state = state.advance();
	}

	public void setCheckVisible( boolean visible )
	{
		// Hiding uses INVISIBLE, so the check keeps its space; the close button below uses GONE
		// instead.
		if ( visible )
		{
			checkIcon.setVisibility( View.VISIBLE );
		}
		else
		{
			checkIcon.setVisibility( View.INVISIBLE );
		}
	}

	public void setCloseVisible( boolean visible )
	{
		if ( visible )
		{
			closeButton.setVisibility( View.VISIBLE );
		}
		else
		{
			closeButton.setVisibility( View.GONE );
		}
	}

	public void setContentMode( boolean isMore )
	{
		if ( isMore )
		{
			// The thumbnail is cleared so that a view reused as the "more" tile holds no frame
			// bitmap.
			imageView.setImageBitmap( null );
			contentArea.setVisibility( View.GONE );
			moreButton.setVisibility( View.VISIBLE );
		}
		else
		{
			contentArea.setVisibility( View.VISIBLE );
			moreButton.setVisibility( View.GONE );
		}
	}

	public void setNewIconVisible( boolean visible )
	{
		if ( visible )
		{
			newIcon.setVisibility( View.VISIBLE );
		}
		else
		{
			newIcon.setVisibility( View.GONE );
		}
	}

	public void setCanInPlaceDownload( boolean canInPlaceDownload )
	{
		if ( canInPlaceDownload )
		{
			state = new DownloadButtonState();
		}
		else
		{
			state = new NoDownloadState();
		}
	}

	public void setImage( Bitmap bitmap )
	{
		if ( bitmap != null )
		{
			imageView.setImageBitmap( bitmap );
		}
		else
		{
			showDefaultImage();
		}
	}

	/**
	 * These read the declared layout size, which may be a MATCH_PARENT or WRAP_CONTENT constant
	 * rather than pixels. The cast fails unless the image has RelativeLayout params.
	 */
	public int getImageHeight()
	{
		return ( ( RelativeLayout.LayoutParams ) imageView.getLayoutParams() ).height;
	}

	public int getImageWidth()
	{
		return ( ( RelativeLayout.LayoutParams ) imageView.getLayoutParams() ).width;
	}

	public void setImage( final int id )
	{
		imageView.setImageResource( id );
	}

	public void setImageChecked( boolean checked )
	{
		checkIcon.setSelected( checked );
	}

	public void setOnCloseListener( final View.OnClickListener listener )
	{
		// The wrapper passes FrameItemView.this instead of the button, so the listener sees the
		// item and its tag.
		closeButton.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				listener.onClick( FrameItemView.this );
			}
		} );
	}

	public void setOnDownloadListener( final View.OnClickListener listener )
	{
		downloadButton.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				listener.onClick( FrameItemView.this );
			}
		} );
	}

	public void setProgress( int progress )
	{
		// Values outside 0 to 100 are ignored; for example, 150 or -1 leaves the bar unchanged. A
		// valid value also makes the progress container visible.
		if ( progress >= 0 && progress <= 100 )
		{
			if ( progressContainer.getVisibility() != View.VISIBLE )
			{
				progressContainer.setVisibility( View.VISIBLE );
			}
			progressBar.setProgress( progress );
		}
	}
}

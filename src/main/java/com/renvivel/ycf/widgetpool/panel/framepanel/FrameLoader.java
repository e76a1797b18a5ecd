/*
 * Starts and cancels frame downloads through NetworkManager. For keys in FrameCtrl.builtInKeys, a
 * zip file is downloaded and then unzipped into FrameCtrl.downloadFrameDir. Other keys use a
 * cached URL download, whose local file name comes from the order path. In both cases the caller's
 * UrlDownloadCallback gets onResult with a path or onError with a TaskFailure, including when the
 * url is null.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import com.google.common.base.Function;
import com.renvivel.ycf.kernelctrl.networkmanager.DownloadFolderHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.FileDownloadTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.widgetpool.frameview.FrameCtrl;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.ChainedFuture;

import java.io.File;
import java.net.URI;

public final class FrameLoader
{
	/**
	 * Cancels the same way loadFrame started the download: keys in builtInKeys cancel the file
	 * download by uri, and other keys remove the URL task.
	 */
	public static void releaseFrame( String key, String uri )
	{
		if ( FrameCtrl.builtInKeys.contains( key ) )
		{
			removeDownloadedFrame( uri );
		}
		else
		{
			removeLocalFrame( uri );
		}
	}

	private static void removeLocalFrame( String uri )
	{
		NetworkManager.getInstance().removeUrlTask( uri );
	}

	private static void removeDownloadedFrame( String uri )
	{
		NetworkManager.getInstance().cancelDownloadFile( uri );
	}

	public static void loadFrame(
			String orderPath,
			String url,
			String key,
			NetworkManager.UrlDownloadCallback downloadCallback )
	{
		if ( FrameCtrl.builtInKeys.contains( key ) )
		{
			fetchFrameArchive( key, url, downloadCallback );
		}
		else
		{
			fetchFrame( orderPath, url, downloadCallback );
		}
	}

	private static void fetchFrame(
			final String orderPath,
			final String url,
			final NetworkManager.UrlDownloadCallback downloadCallback )
	{
		NetworkManager manager = NetworkManager.getInstance();
		if ( url != null )
		{
			manager.downloadToCache( new FrameDownloadRequest( orderPath, url ), downloadCallback );
		}
		else
		{
			// A null url fails at once through the callback without a network call. The status
			// here is null, unlike the ERROR status used for archive failures.
			downloadCallback.onError( new TaskFailure( null, new NullPointerException( "url is null!!!" ) ) );
		}
	}

	// Downloads the frame zip and unpacks it into the download frame directory.
	private static void fetchFrameArchive(
			final String key,
			final String url,
			final NetworkManager.UrlDownloadCallback downloadCallback )
	{
		if ( url != null )
		{
			// URI.create throws IllegalArgumentException on a malformed url, and that exception
			// reaches the caller directly rather than the callback. The zip is saved under the
			// download root as the key plus ".zip" and is fetched at the highest priority.
			ChainedFuture.wrap( NetworkManager.getInstance().downloadFile(
					url,
					new FileDownloadTask( URI.create( url ), new File( DownloadFolderHelper.getDownloadRoot()
							+ "/" + key + ".zip" ) ),
					NetworkManager.TaskPriority.HIGHEST_TASK_PRIORITY ) )
							.transform( new Function< File, File >()
									{
										@Override
										public File apply( File zip )
										{
											// Runs only after the download succeeds. The directory
											// returned here is what onSuccess reports, and an
											// exception here leads to onFailure.
											return UnzipHelper.unzipTo( new File( FrameCtrl.downloadFrameDir ), zip );
										}
									} ).addCallback( new AbstractFutureCallback< File >()
											{
										@Override
										public void onSuccess( File result )
										{
											downloadCallback.onResult( result.getAbsolutePath() );
										}

										@Override
										public void onFailure( Throwable t )
										{
											// Any failure, whether in the download or the unzip,
											// is wrapped as an ERROR TaskFailure.
											downloadCallback.onError( new TaskFailure( NetworkManager.ResponseStatus.ERROR, new Exception( t ) ) );
										}
											} );
		}
		else
		{
			downloadCallback.onError( new TaskFailure( null, new NullPointerException( "url is null!!!" ) ) );
		}
	}

	/**
	 * Only the last segment of the order path names the cached file.
	 */
	private static class FrameDownloadRequest implements NetworkManager.CacheableRequest
	{
		private String orderPath;
		private URI uri;

		public FrameDownloadRequest( String orderPath, String url )
		{
			this.orderPath = orderPath;
			uri = URI.create( url );
		}

		public static String getLocalDirectory()
		{
			String dir = FrameCtrl.downloadFrameDir + FrameCtrl.BORDER_DIR;
			dir += "";
			return dir;
		}

		@Override
		public URI getUri()
		{
			return uri;
		}

		@Override
		public String getFilePath()
		{
			File file = new File( orderPath );
			// Example: an order path ending in "dir/a.png" gives downloadFrameDir plus BORDER_DIR
			// plus "a.png"; the directory part of the order path is dropped.
			return getLocalDirectory() + file.getName();
		}

		@Override
		public boolean shouldRefresh()
		{
			return true;
		}
	}
}

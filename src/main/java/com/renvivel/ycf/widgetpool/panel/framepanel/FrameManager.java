/*
 * Singleton that keeps the frame list for the frame panel. Built-in frames are created once, from
 * the FrameCtrl asset tables, into frameMap. refresh runs inside a PromisedTask: it reads
 * downloaded frames from the archive database, adds the built-in ones, and groups everything by
 * category into the pending collections. It then fills in category names, asking the server for
 * unknown ones. commitPending publishes the pending collections as groupedFrames, groupIds and
 * groupNames, which findFramePosition searches; downloadFrame fetches download URLs once and then
 * hands each request to FrameLoader.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import android.content.res.AssetManager;
import android.util.Pair;

import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.more.unzipped.UnzippedFrameMetadata;
import com.renvivel.ycf.database.catalog.item.CollageCategory;
import com.renvivel.ycf.database.template.ArchiveFileStore;
import com.renvivel.ycf.database.template.CollageTemplate;
import com.renvivel.ycf.database.template.LocalizedCategory;
import com.renvivel.ycf.database.template.TemplateCategoryDao;
import com.renvivel.ycf.database.template.TemplateFileCategoryDao;
import com.renvivel.ycf.kernelctrl.CategoryManager;
import com.renvivel.ycf.kernelctrl.frameComposer.FrameData;
import com.renvivel.ycf.kernelctrl.frameComposer.FrameXmlParser;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.CategoryListResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetCategoryTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetDownloadItemsResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetDownloadItemsTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.widgetpool.frameview.FrameCtrl;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FrameManager
{

	/**
	 * Set once the download URLs have been fetched; until then, downloadFrame first asks the
	 * server for them.
	 */
	private boolean loaded;
	/**
	 * Keyed by the index into the FrameCtrl tables, so entry i gets the URL for frameKeys[i].
	 */
	public TreeMap< Integer, FrameEntry > frameMap = new TreeMap< > ();

	public TreeMap< Long, ArrayList< FrameEntry > > groupedFrames = new TreeMap< > ();
	/**
	 * Category ids in first-seen order. The TreeMaps beside it are ordered by id, so this list
	 * gives the group order that findFramePosition uses.
	 */
	public ArrayList< Long > groupIds = new ArrayList< > ();
	public TreeMap< Long, String > groupNames = new TreeMap< > ();

	/**
	 * Built by refresh and published by commitPending. They are only ever appended to, so they
	 * grow until commitPending or clearAll empties them.
	 */
	public TreeMap< Long, ArrayList< FrameEntry > > pendingFrames = new TreeMap< > ();
	public ArrayList< Long > pendingIds = new ArrayList< > ();
	public TreeMap< Long, String > pendingNames = new TreeMap< > ();

	public final TemplateFilter sortOrder = new TemplateFilter( OrderType.Download, CategoryType.FRAMES );
	private final AssetManager assets = Globals.getInstance().getAssets();
	public boolean hasLocalFrames = false;
	private TemplateFileCategoryDao frameDb;
	private ArchiveFileStore frameDbEntries;
	private TemplateCategoryDao frameDbHelper;

	private static class SingletonHolder
	{
		/**
		 * The JVM initialises the holder class once, on the first getInstance call, even across
		 * threads, so the constructor and its database lookups run lazily.
		 */
		private static final FrameManager instance = new FrameManager();
	}

	public static FrameManager getInstance()
	{
		return SingletonHolder.instance;
	}

	public static class FrameEntry
	{
		public FrameData frameData;
		public final String directory;
		public final String fileName;
		public boolean selected;
		public final long id;
		public final CollageTemplate.CategoryPair categoryPair;
		public boolean keepOnDisk;
		public boolean prefetched;

		public FrameEntry( FrameData frameData, String newDirectory, String newFileName, boolean selected, long id, CollageTemplate.CategoryPair category, boolean keepOnDisk, boolean fetched )
		{
			this.frameData = frameData;
			this.directory = newDirectory;
			this.fileName = newFileName;
			this.selected = selected;
			this.id = id;
			this.categoryPair = category;
			this.keepOnDisk = keepOnDisk;
			this.prefetched = fetched;
		}

		/**
		 * Parses frame XML from directory plus fileName, so the directory must end with a
		 * separator. With a null or empty fileName, frameData stays null.
		 */
		public FrameEntry( String directory, String fileName, boolean selected, long id, CollageTemplate.CategoryPair category, boolean keepOnDisk, boolean fetched )
		{
			this.directory = directory;
			this.fileName = fileName;

			if ( fileName != null && !fileName.isEmpty() )
			{
				this.frameData = new FrameXmlParser( Globals.getInstance() ).parseFrame( directory + fileName );
			}

			this.selected = selected;
			this.id = id;
			this.categoryPair = category;
			this.keepOnDisk = keepOnDisk;
			this.prefetched = fetched;
		}

		/**
		 * Base entries have no URL: getUrl returns an empty string and setUrl ignores its
		 * argument. Only RemoteFrameEntry keeps the URL that fetchDownloadItems assigns.
		 */
		public String getUrl()
		{
			return "";
		}

		public void setUrl( String inUrl )
		{
		}

	}

	public static class RemoteFrameEntry extends FrameEntry
	{
		public String url;
		public String remoteDir;

		RemoteFrameEntry( FrameData frameData, String newDirectory, String remoteDir, String newFileName, boolean selected, long id, CollageTemplate.CategoryPair category, boolean keepOnDisk, boolean fetched )
		{
			super( frameData, newDirectory, newFileName, selected, id, category, keepOnDisk, fetched );
			this.remoteDir = remoteDir;
			this.url = "";
		}

		@Override
		public String getUrl()
		{
			return url;
		}

		@Override
		public void setUrl( String inUrl )
		{
			url = inUrl;
		}

	}


	/**
	 * Every check below runs, the last match wins, and anything unmatched becomes "ENU". For
	 * example, language "zh" with country "TW" gives "CHT", while "zh" with "HK" matches no branch
	 * and falls back to "ENU", as does "pt".
	 */
	public static String getLanguageCode()
	{
		String languageCode = Locale.getDefault().getLanguage();
		String languageISO = languageCode.split( "_" )[0];

		String retCode = "";

		if ( languageISO.equals( "en" ) )
		{
			retCode = "ENU";
		}

		if ( languageCode.equals( "zh_TW" ) )
		{
			retCode = "CHT";
		}
		if ( languageCode.equals( "zh_CN" ) )
		{
			retCode = "CHS";
		}
		if ( languageISO.equals( "zh" ) )
		{
			String region = Locale.getDefault().getCountry();
			if ( region.equals( "CN" ) )
			{
				retCode = "CHS";
			}
			else if ( region.equals( "TW" ) )
			{
				retCode = "CHT";
			}
		}
		if ( languageISO.equals( "ja" ) )
		{
			retCode = "JPN";
		}
		if ( languageISO.equals( "ko" ) )
		{
			retCode = "KOR";
		}
		if ( languageISO.equals( "de" ) )
		{
			retCode = "DEU";
		}
		if ( languageISO.equals( "es" ) )
		{
			retCode = "ESP";
		}
		if ( languageISO.equals( "fr" ) )
		{
			retCode = "FRA";
		}
		if ( languageISO.equals( "it" ) )
		{
			retCode = "ITA";
		}
		if ( languageISO.equals( "ru" ) )
		{
			retCode = "RUS";
		}
		if ( languageISO.equals( "nl" ) )
		{
			retCode = "NLD";
		}

		if ( retCode.equals( "" ) )
		{
			retCode = "ENU";
		}

		return retCode;
	}

	private FrameManager()
	{
		frameDb = ArchiveDatabaseManager.getArchiveMetaStore();
		frameDbEntries = ArchiveDatabaseManager.getArchiveFileStore();
		frameDbHelper = TemplateCategoryDao.getInstance();

		initFrames();
	}

	private void initFrames()
	{
		// The FrameCtrl tables are read in parallel by index, so borderFileNames, layoutXmlNames
		// and frameSourceTypes must be at least as long as thumbFileNames.
		for ( int i = 0; i < FrameCtrl.thumbFileNames.length; i++ )
		{
			String thumbFileName = FrameCtrl.thumbFileNames[i];
			String thumbImgPath = FrameCtrl.THUMB_DIR + thumbFileName;

			String bordImgPath = FrameCtrl.BORDER_DIR + FrameCtrl.borderFileNames[i];
			String layoutFileName = FrameCtrl.layoutXmlNames[i];

			FrameData frameData = new FrameXmlParser( Globals.getInstance() ).parseFrame( FrameCtrl.ASSET_LAYOUT_DIR
					+ layoutFileName );
			// format holds the border path. downloadFrame later passes it as the order path, whose
			// last segment names the downloaded file.
			frameData.format = bordImgPath;
			frameData.path = thumbImgPath;

			FrameEntry entry;
			// The first two frames are bundled; the rest are downloaded on demand.
			if ( i < 2 )
			{
				// Ids are -1 minus the index, e.g. -1 for index 0 and -4 for index 3. Bundled
				// entries point at the asset directory and are not kept on disk. Remote entries
				// point at the download directory, keep the asset directory as remoteDir, and are
				// kept on disk.
				entry = new FrameEntry( frameData, FrameCtrl.ASSET_FRAME_DIR, layoutFileName, false, -1L - i,
						FrameCtrl.frameSourceTypes[i], false, false );
			} else {
				entry = new RemoteFrameEntry( frameData, FrameCtrl.downloadFrameDir, FrameCtrl.ASSET_FRAME_DIR, layoutFileName, false, -1L - i,
						FrameCtrl.frameSourceTypes[i], true, false );
			}

			frameMap.put( i, entry );
		}
	}


	// Fills in category names, requesting the ones not in the local database; returns whether a request was sent.
	private boolean fetchMissingNames( final Runnable onDone )
	{
		ArrayList< CategoryManager.CategoryItem > requestIds = new ArrayList< > ();

		String languageISO = FrameManager.getLanguageCode();

		for ( Long categoryId : pendingIds )
		{
			LocalizedCategory category = frameDbHelper.loadCategory( categoryId, languageISO );

			if ( category == null )
			{
				// The id itself serves as the name until a server reply replaces it.
				pendingNames.put( categoryId, String.valueOf( categoryId ) );
				CategoryManager.CategoryItem item = new CategoryManager.CategoryItem();
				item.categoryId = categoryId;

				requestIds.add( item );
			}
			else
			{
				pendingNames.put( categoryId, category.getName() );
			}

		}

		boolean hasMissing = !requestIds.isEmpty();

		if ( hasMissing )
		{
			GetCategoryTask task = new GetCategoryTask( requestIds, true,
					new GetCategoryTask.Callback()
					{

						private void finish()
						{
							// When a request was sent, onDone runs from here on every outcome,
							// through a PromisedTask, and not from refresh.
							if ( onDone != null )
							{
								new PromisedTask< Void, Void, Void >().done( new PromisedTask.TaskCallback< Void >()
								{
									@Override
									protected void onResult( Void aVoid )
									{
										onDone.run();
									}
								} ).execute( null );
							}
						}

						@Override
						public void onCancel( Void aVoid )
						{
							finish();
						}

						@Override
						public void onResult( CategoryListResponse categoryListResponse )
						{
							for ( CollageCategory category : categoryListResponse.getCategories() )
							{
								FrameManager.this.pendingNames.put( category.getCategoryId(), category.getName() );
							}

							finish();
						}

						@Override
						public void onError( TaskFailure taskFailure )
						{
							finish();
						}
					} );

			NetworkManager.getInstance().enqueueTask( task );

		}

		return hasMissing;
	}

	private void loadLocalFrames()
	{
		ArrayList< CollageTemplate > downloadedFrames = frameDb.queryFiles( sortOrder );

		if ( downloadedFrames != null )
		{
			for ( CollageTemplate collage : downloadedFrames )
			{
				if ( collage == null )
				{
					continue;
				}

				UnzippedFrameMetadata metaData = ( UnzippedFrameMetadata ) collage.getUnzippedMetadata();

				if ( metaData == null )
				{
					continue;
				}

				// The trailing separator lets FrameEntry join the directory and the layout name
				// directly.
				String directory = metaData.getFile().getAbsolutePath() + File.separator;
				String layoutFileName = FrameCtrl.getLayoutFileName( directory );

				// A found LAYOUT_XML file's name replaces the name FrameCtrl derives from the
				// directory.
				File file = metaData.findFile( UnzippedFrameMetadata.FileType.LAYOUT_XML );
				if ( file != null )
				{
					layoutFileName = file.getName();
				}

				long id = collage.getTid();
				// A category seen for the first time is appended to pendingIds, so groups keep the
				// order of the database query.
				if ( !pendingFrames.containsKey( collage.category.categoryId ) )
				{
					pendingFrames.put( collage.category.categoryId, new ArrayList< FrameEntry >() );
					pendingIds.add( collage.category.categoryId );
				}

				// Local entries take their selected flag from FrameCtrl's favourites, are not kept
				// on disk, and are marked prefetched.
				pendingFrames.get( collage.category.categoryId ).add( new FrameEntry( directory, layoutFileName, FrameCtrl.getInstance().isFrameFavorited( id ), id, collage.category, false, true ) );

				hasLocalFrames = true;
			}
		}

	}

	private void fetchDownloadItems( final FrameEntry entry, final NetworkManager.UrlDownloadCallback downloadCallback )
	{
		requestDownloadItems( new GetDownloadItemsTask.DownloadItemsCallback()
		{
			@Override
			public void onResult( GetDownloadItemsResponse response )
			{
				// Needs a frameMap entry for each index of frameKeys. Entries created as plain
				// FrameEntry ignore the URL.
				for ( int i = 0; i < FrameCtrl.frameKeys.length; i++ )
				{
					frameMap.get( i ).setUrl( response.getUrlByName( FrameCtrl.frameKeys[i] ) );
				}
			   
				loaded = true;
				// With loaded now true, the repeated downloadFrame call goes straight to
				// FrameLoader. A cancelled request does nothing, and the download callback is
				// never told.
				downloadFrame( entry, downloadCallback );
			}

			@Override
			public void onError( TaskFailure taskFailure )
			{
				if ( downloadCallback != null )
				{
					downloadCallback.onError( taskFailure );
				}
			}

			@Override
			public void onCancel( Void aVoid )
			{
			}
		} );
	}


	private void requestDownloadItems( GetDownloadItemsTask.DownloadItemsCallback callback )
	{
		GetDownloadItemsTask task = new GetDownloadItemsTask( FrameCtrl.frameKeys, callback );
		NetworkManager.getInstance().enqueueTask( task );
	}

	private void groupFramesByCategory()
	{
		for ( Map.Entry< Integer, FrameEntry > frameEntry : frameMap.entrySet() )
		{
			FrameEntry entry = frameEntry.getValue();

			CollageTemplate.CategoryPair categoryPair = entry.categoryPair;

			// Built-in frames are appended after any local frames of the same category.
			if ( !pendingFrames.containsKey( categoryPair.categoryId ) )
			{
				pendingFrames.put( categoryPair.categoryId, new ArrayList< FrameEntry >() );
				pendingIds.add( categoryPair.categoryId );
			}

			pendingFrames.get( categoryPair.categoryId ).add( entry );

		}
	}

	public void clearAll()
	{
		pendingFrames.clear();
		pendingIds.clear();
		pendingNames.clear();

		groupedFrames.clear();
		groupIds.clear();
		groupNames.clear();
	}

	public void deleteFrame( FrameEntry item, final Runnable onDone )
	{
		if ( item == null )
		{
			return;
		}
		// Removes the archive record by id, then rebuilds the pending lists and reloads
		// FrameCtrl's downloaded frames.
		frameDbEntries.deleteTemplate( item.id );
		refresh( onDone );

		FrameCtrl.getInstance().loadDownloadedFrames();
	}

	public void downloadFrame( FrameEntry item, final NetworkManager.UrlDownloadCallback downloadCallback )
	{
		if ( item == null )
		{
			return;
		}

		if ( loaded )
		{
			// frameData.format holds the border path set in initFrames, and it serves as the order
			// path that names the cached file.
			FrameLoader.loadFrame( item.frameData.format, item.getUrl(), "", downloadCallback );
		}
		else
		{
			fetchDownloadItems( item, downloadCallback );
		}
	}

	public Pair< Integer, Integer > findFramePosition( long id, long categoryId )
	{
		// Example: with groupIds [5, 9] and groupedFrames[9] holding ids 3 then 7,
		// findFramePosition(7, 9) returns (1, 1). An unknown category, or an id not found in it,
		// gives null.
		if ( !groupedFrames.containsKey( categoryId ) )
		{
			return null;
		}

		ArrayList< FrameEntry > entries = groupedFrames.get( categoryId );

		Integer groupIndex = null;
		Integer childIdx = null;

		for ( int index = 0; index < entries.size(); index++ )
		{
			FrameEntry entry = entries.get( index );

			if ( entry.id == id )
			{
				if ( entry.categoryPair == null )
				{
					continue;
				}

				if ( entry.categoryPair.categoryId.equals( categoryId ) )
				{
					childIdx = index;
					break;
				}
			}
		}

		for ( int index = 0; index < groupIds.size(); index++ )
		{
			Long gId = groupIds.get( index );

			if ( gId.equals( categoryId ) )
			{
				groupIndex = index;
				break;
			}
		}

		if ( groupIndex == null || childIdx == null )
		{
			return null;
		}
		else
		{
			return Pair.create( groupIndex, childIdx );
		}
	}

	public void refresh( final Runnable onDone )
	{
		PromisedTask< Void, Void, Boolean> task = new PromisedTask< Void, Void, Boolean >()
			{
				@Override
				protected Boolean run( Void aVoid )
				{
					// Reset first, because loadLocalFrames sets it to true only when it adds an
					// entry.
					hasLocalFrames = false;
					loadLocalFrames();
					groupFramesByCategory();

					return fetchMissingNames( onDone );
				}
			};

		task.execute( null );

		// onDone runs here only when no name request was sent; otherwise the request's callback
		// runs it.
		task.done( new PromisedTask.TaskCallback< Boolean >()
	      {
			  @Override
			  protected void onResult( Boolean dispatch )
			  {
				  if ( !dispatch && onDone != null )
				  {
					  onDone.run();
				  }
			  }
	      } );
	}

	public void commitPending()
	{
		// The maps are copied, so clearing the pending ones below leaves the published data
		// intact. groupIds is refilled in place, so holders of that list see the new ids.
		groupedFrames = new TreeMap< > ( pendingFrames );
		groupIds.clear();
		groupIds.addAll( pendingIds );
		groupNames = new TreeMap< > ( pendingNames );

		pendingFrames.clear();
		pendingIds.clear();
		pendingNames.clear();
	}
}

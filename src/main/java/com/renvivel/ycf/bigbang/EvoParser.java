/*
 * Fetches promotion data and caches it: request parameters come from a bundled asset or setters,
 * are posted as a form to a detect endpoint and then a query endpoint, and the xml answer is
 * parsed into a ProductInfo and a list of PromotionItem. startCheck runs each check on a new
 * thread through EvoCheckTask, which either reuses the evo.xml cached in the files directory or
 * drives EvoRequest, EvoResponseHandler and EvoUpdateCallback through both posts. The
 * bigbang_setting preferences hold the first launch time, a UUID, the check period and the last
 * update time. parseXml swaps in results under the object lock, which the promotion getters also
 * take.
 */
package com.renvivel.ycf.bigbang;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pf.common.utility.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * One instance is handed to the task and to each callback of a check, so they all read and replace
 * the same request parameters and parsed results.
 */
public class EvoParser
{
	/**
	 * May be null: buildParams, resolveAutoCheckPeriod, getLatestUpdateTime, saveLatestUpdateTime
	 * and EvoUpdateCallback then skip the preferences or the cache file, but isNetworkConnected,
	 * loadUrlFromAssets and loadCachedXml use it directly.
	 */
	Context					context						= null;
	/**
	 * Replaced, not edited, by each parseXml; a document that fails to parse leaves a fresh one
	 * whose fields are all "".
	 */
	ProductInfo				productInfo					= null;
	/**
	 * Filled through setParam or setParamByName and read by buildParams and
	 * isCachedProductMatching; its fields start as "", so unset ones are still sent as empty
	 * values.
	 */
	RequestParams			requestParams				= null;
	/**
	 * Promotions in the document order of their Promotion elements; getPromotionValue indexes into
	 * this list by position.
	 */
	private ArrayList<PromotionItem> promotions = null;
	
	/**
	 * Second endpoint of an update: EvoUpdateCallback posts the same form here after the detect
	 * endpoint answers, and the answer body is the xml that parseXml reads.
	 */
	private final String QUERY_URL = "https://liveupdate.example/bigbang/ap/query_xml.jsp";
	// URL of check evo  server
	
	private final String DETECT_URL = "https://detect.example/bigbang/ap/continue.asp";
	
	/**
	 * Cached copy of the last answer that parsed, kept in the app's files directory;
	 * EvoUpdateCallback writes it and loadCachedXml reads it.
	 */
	private final String EVO_FILE_NAME = "evo.xml";
	
	/**
	 * Milliseconds handed to EvoRequest.setTimeout, which uses it for both the connect timeout and
	 * the read timeout.
	 */
	private int m_timeOut = 5*1000;
	
	public static enum SubmitParameter
	{
		AlwaysConnect, NormalConnect, NeverConnect
	};

	/**
	 * Request fields that buildParams turns into form pairs under upper-case keys, e.g. srNo is
	 * sent as SR and productVersion as PRODUCTVERSION.
	 */
	public class RequestParams
	{
		public	String			productName = "";
		public	String			productVersion = "";
		public	String			majorVersion = "";
		public	String			minorVersion = "";
		public	String			buildNo = "";
		public	String			channel = "";
		public	String			versionType = "";
		public	String			language = "";
		public	String			vendor = "";
		public	String			srNo = "";
		public	String			bu = "";
		public	String			osRegion = "";
		public	String			device = "";
		public	String			systemLocale = "";
	}

	/**
	 * Attributes of the CLProduct element of the last parsed xml; a missing attribute reads as ""
	 * because DOM getAttribute returns an empty string for it.
	 */
	public class ProductInfo
	{
		public	String			name = "";
		public	String			displayVersion = "";
		public	String			vendor = "";
		public	String			majorVersion = "";
		public	String			minorVersion = "";
		public	String			buildNo = "";
		public	String			versionType = "";
		public	String			channel = "";
		public	String			language = "";
		public	String			srNo = "";
		public	String			bu = "";
		public	String			osRegion = "";
		public	String			refreshDays = "";
		public	String			device = "";
		public	String			systemLocale = "";
		public	String			firstLaunchDate = "";
	
	}

	/**
	 * One Promotion element: category, duration, tenFoot, expiredDate, sequence and delayDays come
	 * from attributes, the rest from the text of child elements via getChildText.
	 */
	public class PromotionItem
	{
		public	String category;
		public	String duration;
		public	String tenFoot;
		public	String title;
		public	String icon;
		public	String description;
		public	String url;
		public	String expiredDate;
		public	String sequence;
		public	String detailTitle;
		public	String detailDescription;
		public	String trial;
		public	String point1;
		public	String point2;
		public	String point3;
		public	String point4;
		public	String point5;
		public  String delayDays;
	}
	
	/**
	 * Keeps a day count within 1 to 14: 0 or -3 gives 14, 7 stays 7, 30 gives 14, so a stored 0
	 * (nothing saved) ends up as the two-week default.
	 */
	public int clampPeriod(int period)
	{
		final int defaultPeriod = 14; // 2 weeks
		
		if (period <= 0)
		{
			period = defaultPeriod;
		}
		else if (period > defaultPeriod)
		{
			period = defaultPeriod;
		}
		return period;
	}
	
	
	/**
	 * Reads the bundled asset data/apreg.url and returns parseUrlStream's result; a missing asset
	 * or any exception gives false.
	 */
	public boolean loadUrlFromAssets()
	{
        try{
            InputStream input = context.getResources().getAssets().open("data/apreg.url");
            boolean parsed = parseUrlStream(input);
            input.close();
            return parsed;
        }catch(Exception e){
            return false;
        }
	}

    /**
     * Takes the first line that begins with URL= and feeds each name=value pair of its query
     * string to setParamByName. For URL=...?PRODUCT=Foo&MAJORVER=3&beta, PRODUCT=Foo and
     * MAJORVER=3 set productName and majorVersion, while beta splits into one part and is skipped.
     */
    public boolean parseUrlStream(InputStream input){
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line = reader.readLine();
            while(line!=null) {
                if ( line.indexOf("URL=")==0) {
                    line = line.substring(4);
                    // Drops everything up to the first ?; with no ? indexOf gives -1, so the +1
                    // keeps the whole rest of the line.
                    line = line.substring(line.indexOf("?") + 1);
                    String p[] = line.split("&");
                    for (int i = 0; i < p.length; i++) {
                        String s[] = p[i].split("=");
                        // Only exact name=value pairs count: a pair with an empty value or a
                        // second = does not split into two parts and is ignored.
                        if (s.length == 2) {
                            setParamByName(s[0], s[1]);
                        }
                    }
                    // Later URL= lines are never read.
                    break;
                }
                line = reader.readLine();
            }
            // Also true when no URL= line exists; only an exception while reading or splitting
            // gives false.
            return true;
        }catch(Exception e){
            return false;
        }
    }


	/**
	 * Starts with empty request parameters, empty product info and no promotions; context is kept
	 * for preferences, assets, network state and the files directory.
	 */
	public EvoParser(Context context)
	{
		this.context = context;
		promotions   = new ArrayList<PromotionItem>();
		requestParams = new RequestParams();
		productInfo = new ProductInfo();
	}

	/**
	 * Matches names case-insensitively by comparing Locale.US lower-case forms, so ProductName,
	 * PRODUCTNAME and productname all hit the same field; product and version are extra aliases,
	 * and unknown or null names change nothing.
	 */
	public void setParamByName(String paramName, String value) 
	{
		if (paramName != null)
        {
			if (paramName.toLowerCase(Locale.US).equals("PRODUCTNAME".toLowerCase(Locale.US)))
				setParam(RequestParaInfo.ProductName, value);
            else if (paramName.toLowerCase(Locale.US).equals("product"))			
				setParam(RequestParaInfo.ProductName, value);
			else if (paramName.toLowerCase(Locale.US).equals("PRODUCTVERSION".toLowerCase(Locale.US)))
				setParam(RequestParaInfo.ProductVer, value);
            else if (paramName.toLowerCase(Locale.US).equals("version"))
                setParam(RequestParaInfo.ProductVer, value);
			else if (paramName.toLowerCase(Locale.US).equals("MAJORVER".toLowerCase(Locale.US)))
				setParam(RequestParaInfo.MajorVersion, value);
			else if (paramName.toLowerCase(Locale.US).equals("MINORVER".toLowerCase(Locale.US)))
				setParam(RequestParaInfo.MinorVersion, value);
			else if (paramName.toLowerCase(Locale.US).equals("BUILDNO".toLowerCase(Locale.US)))
				setParam(RequestParaInfo.BuildNo, value);
			else if (paramName.toLowerCase(Locale.US).equals("CHANNEL".toLowerCase(Locale.US)))
				setParam(RequestParaInfo.Channel, value);
			else if (paramName.toLowerCase(Locale.US).equals("VERSIONTYPE".toLowerCase(Locale.US)))
				setParam(RequestParaInfo.VersionType, value);		
			else if (paramName.toLowerCase(Locale.US).equals("LANGUAGE".toLowerCase(Locale.US)))
				setParam(RequestParaInfo.Language, value);		
			else if (paramName.toLowerCase(Locale.US).equals("VENDORNAME".toLowerCase(Locale.US)))
				setParam(RequestParaInfo.Vendor, value);									
			else if (paramName.toLowerCase(Locale.US).equals("SR".toLowerCase(Locale.US)))
				setParam(RequestParaInfo.SRNo, value);
			else if (paramName.toLowerCase(Locale.US).equals("BU".toLowerCase(Locale.US)))
				setParam(RequestParaInfo.BU, value);
			else if (paramName.toLowerCase(Locale.US).equals("OSREGION".toLowerCase(Locale.US)))
				setParam(RequestParaInfo.OSRegion, value);
			else if (paramName.toLowerCase(Locale.US).equals("DEVICE".toLowerCase(Locale.US)))
				setParam(RequestParaInfo.Device, value);			
			else if (paramName.toLowerCase(Locale.US).equals("SYSTEMLOCALE".toLowerCase(Locale.US)))
				setParam(RequestParaInfo.SystemLocale, value);			
                        
		}      
	}

	/**
	 * Stores value as given into the matching requestParams field; CategoryId has no field and is
	 * ignored, and a null value is later left out by buildParams.
	 */
	public void setParam(RequestParaInfo param, String value) 
	{	
		if (param == RequestParaInfo.BU)
			this.requestParams.bu = value;
		else if (param == RequestParaInfo.BuildNo)
			this.requestParams.buildNo = value;
		else if (param == RequestParaInfo.Channel)
			this.requestParams.channel = value;
		else if (param == RequestParaInfo.Device)
			this.requestParams.device = value;
		else if (param == RequestParaInfo.Language)
			this.requestParams.language = value;
		else if (param == RequestParaInfo.MajorVersion)
			this.requestParams.majorVersion = value;
		else if (param == RequestParaInfo.MinorVersion)
			this.requestParams.minorVersion = value;
		else if (param == RequestParaInfo.OSRegion)
			this.requestParams.osRegion = value;
		else if (param == RequestParaInfo.ProductName)
			this.requestParams.productName = value;
		else if (param == RequestParaInfo.ProductVer)
			this.requestParams.productVersion = value;
		else if (param == RequestParaInfo.SRNo)
			this.requestParams.srNo = value;
		else if (param == RequestParaInfo.SystemLocale)
			this.requestParams.systemLocale = value;
		else if (param == RequestParaInfo.Vendor)
			this.requestParams.vendor = value;
		else if (param == RequestParaInfo.VersionType)
			this.requestParams.versionType = value;		
	}

	public enum RequestParaInfo
	{
		CategoryId,
		ProductName,       
        ProductVer,        
        Vendor,
        MajorVersion,        
        MinorVersion,        
        BuildNo,        
        VersionType,        
        Channel,        
        Language,        
        SRNo,        
        BU,        
        OSRegion, 
        Device, 
        SystemLocale
	}

	/**
	 * Returns a copy of one text field of the promotion at list position categoryId, which follows
	 * the order of Promotion elements, not their Category attribute. An index at or past the
	 * count, CategoryId or an unmatched info gives ""; delayDays has no PromotionInfo value and is
	 * not returned here.
	 */
	public synchronized String getPromotionValue(int categoryId, PromotionInfo info)
	{
		String ret = "";
		
		if(categoryId < promotions.size())
		{			
			if (info == PromotionInfo.PromotionCategory)
				ret = new String(promotions.get(categoryId).category);
			else if (info == PromotionInfo.PromotionDescription)
				ret = new String(promotions.get(categoryId).description);
			else if (info == PromotionInfo.PromotionDetailDesc)
				ret = new String(promotions.get(categoryId).detailDescription);
			else if (info == PromotionInfo.PromotionDetailTitle)
				ret = new String(promotions.get(categoryId).detailTitle);			
			else if (info == PromotionInfo.PromotionDuration)
				ret = new String(promotions.get(categoryId).duration);
			else if (info == PromotionInfo.PromotionExpiredDate)
				ret = new String(promotions.get(categoryId).expiredDate);
			else if (info == PromotionInfo.PromotionIcon)
				ret = new String(promotions.get(categoryId).icon);
			else if (info == PromotionInfo.PromotionPoint1)
				ret = new String(promotions.get(categoryId).point1);
			else if (info == PromotionInfo.PromotionPoint2)
				ret = new String(promotions.get(categoryId).point2);
			else if (info == PromotionInfo.PromotionPoint3)
				ret = new String(promotions.get(categoryId).point3);
			else if (info == PromotionInfo.PromotionPoint4)
				ret = new String(promotions.get(categoryId).point4);
			else if (info == PromotionInfo.PromotionPoint5)
				ret = new String(promotions.get(categoryId).point5);			
			else if (info == PromotionInfo.PromotionSequence)
				ret = new String(promotions.get(categoryId).sequence);
			else if (info == PromotionInfo.PromotionTenFoot)
				ret = new String(promotions.get(categoryId).tenFoot);
			else if (info == PromotionInfo.PromotionTitle)
				ret = new String(promotions.get(categoryId).title);
			else if (info == PromotionInfo.PromotionTrial)
				ret = new String(promotions.get(categoryId).trial);
			else if (info == PromotionInfo.PromotionURL)
				ret = new String(promotions.get(categoryId).url);
		}
		
		return ret;
	}
	
	/**
	 * Selects which PromotionItem field getPromotionValue returns; CategoryId selects none.
	 */
	public enum PromotionInfo
	{
		CategoryId,
		PromotionCategory,
		PromotionDuration,
		PromotionTenFoot,
		PromotionTitle,
		PromotionIcon,
		PromotionDescription,
		PromotionURL,
		PromotionExpiredDate,
		PromotionSequence,
		PromotionDetailTitle,
		PromotionDetailDesc,
		PromotionTrial,
		PromotionPoint1,
		PromotionPoint2,
		PromotionPoint3,
		PromotionPoint4,
		PromotionPoint5
	}

	/**
	 * Builds the form pairs that EvoRequest posts: one pair per non-null request field, then
	 * FIRSTLAUNCHDATE and UUID, both created once and kept in bigbang_setting so later requests
	 * repeat them. Returns null only for a null request.
	 */
	public List<NameValuePair> buildParams(RequestParams request)
	{		
		if (request == null)
			return null;
		
		List<NameValuePair> params = null;
		
		params = new ArrayList<NameValuePair>();
		if (request.productName != null)
			params.add(new BasicNameValuePair("PRODUCTNAME", request.productName));
		if (request.productVersion != null)
			params.add(new BasicNameValuePair("PRODUCTVERSION", request.productVersion));
		if (request.majorVersion != null)
			params.add(new BasicNameValuePair("MAJORVER", request.majorVersion));
		if (request.minorVersion != null)
			params.add(new BasicNameValuePair("MINORVER", request.minorVersion));
		if (request.buildNo != null)
			params.add(new BasicNameValuePair("BUILDNO", request.buildNo));
		if (request.channel != null)
			params.add(new BasicNameValuePair("CHANNEL", request.channel));
		if (request.versionType != null)
			params.add(new BasicNameValuePair("VERSIONTYPE", request.versionType));
		if (request.language != null)
			params.add(new BasicNameValuePair("LANGUAGE", request.language));
		if (request.srNo != null)
			params.add(new BasicNameValuePair("SR", request.srNo));
		if (request.bu != null)
			params.add(new BasicNameValuePair("BU", request.bu));
		if (request.osRegion != null)
			params.add(new BasicNameValuePair("OSREGION", request.osRegion));
		if (request.device != null)
			params.add(new BasicNameValuePair("DEVICE", request.device));
		if (request.systemLocale != null)
			params.add(new BasicNameValuePair("SYSTEMLOCALE", request.systemLocale));
		
		// add first launch date and UUID
		long firstLaunchTime = 0;
		if(context != null) {
			SharedPreferences settings = context.getSharedPreferences("bigbang_setting", Context.MODE_PRIVATE);
			// -1 marks that no first launch time has been stored yet.
			firstLaunchTime = settings.getLong("FirstLaunchSystemTime", -1);
			
			// On the first call the current time is stored and reused from then on; commit writes
			// it synchronously before the request goes out.
			if(firstLaunchTime < 0) {
				Date date = new Date();
				firstLaunchTime = date.getTime();
				
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("FirstLaunchSystemTime", firstLaunchTime);
				editor.commit();
			}
		}
		
		// With no context firstLaunchTime is still 0, so the epoch start is formatted; the pattern
		// gives year/month/day and a 24-hour time in the device's default time zone.
		Date firstLaunchTimeDate = new Date(firstLaunchTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		params.add(new BasicNameValuePair("FIRSTLAUNCHDATE", sdf.format(firstLaunchTimeDate)));
		Log.d("BC_LOG", "sdf.format(firstLaunchTimeDate) = " + sdf.format(firstLaunchTimeDate));
		
		
		String UUIDString = "";
		if(context != null) {
			SharedPreferences settings = context.getSharedPreferences("bigbang_setting", Context.MODE_PRIVATE);
			UUIDString = settings.getString("UUID", "");
			
			// An empty stored value means no UUID yet: a random one is made and saved so the same
			// id goes with each later request; without a context an empty UUID is sent.
			if(UUIDString.equals("")) {
				UUIDString = UUID.randomUUID().toString();
				
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("UUID", UUIDString);
				editor.commit();
			}
		}
		Log.d("BC_LOG", "UUIDString = " + UUIDString);
		
		params.add(new BasicNameValuePair("UUID", UUIDString));
		
		return params;
	}
		
	/**
	 * Replaces productInfo and promotions before parsing, so a document without exactly one
	 * CLProduct, or one that fails to parse, leaves them empty instead of holding the previous
	 * result. Holding the lock keeps getPromotionValue and getPromotionCount from seeing a
	 * half-filled list.
	 */
	public synchronized void parseXml(InputStream inStream) throws IOException, ParserConfigurationException, SAXException
	{
		productInfo = new ProductInfo();
		promotions = new ArrayList<PromotionItem>();		

		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations so external entities are never resolved
		try {
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
			// feature not supported by this parser
		}
		// Entity references stay as reference nodes in the tree instead of being replaced by their
		// text.
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
	    Document doc = docBuilder.parse (inStream);	

        Element elementRoot = doc.getDocumentElement();
	    // getElementsByTagName searches the descendants of the root, not the root itself, so
	    // CLProduct must sit below the document element.
	    NodeList nodesCube = elementRoot.getElementsByTagName("CLProduct");
	    // Zero or several CLProduct elements leave the empty results created above.
	    if (nodesCube.getLength() == 1)
	    {
	    	// parse <CLProduct>
            Element elementSub = (Element)nodesCube.item(0);
	    	productInfo.name = elementSub.getAttribute("Name");
            productInfo.displayVersion = elementSub.getAttribute("DisplayVersion");
	    	productInfo.vendor = elementSub.getAttribute("Vendor");
	    	productInfo.majorVersion = elementSub.getAttribute("MajorVersion");
	    	productInfo.minorVersion = elementSub.getAttribute("MinorVersion");
	    	productInfo.buildNo = elementSub.getAttribute("BuildNo");
	    	productInfo.versionType = elementSub.getAttribute("VersionType");
	    	productInfo.channel = elementSub.getAttribute("Channel");
            productInfo.language = elementSub.getAttribute("Language");
            productInfo.srNo = elementSub.getAttribute("SRNo");
            productInfo.bu = elementSub.getAttribute("BU");
            productInfo.osRegion = elementSub.getAttribute("OSRegion");
            productInfo.refreshDays = elementSub.getAttribute("RefreshDays");
            productInfo.device = elementSub.getAttribute("Device");
            productInfo.systemLocale = elementSub.getAttribute("SystemLocale");
	    	productInfo.firstLaunchDate = elementSub.getAttribute("FIRSTLAUNCHDATE");
	    	
		    // get <Promotion> nodes
	    	NodeList nodesPromotion = elementSub.getElementsByTagName("Promotion");
            // Promotion elements are collected at any depth under CLProduct, in document order,
            // and each becomes one list entry.
            Log.d("BC_LOG", "nodesPromotion.getLength = "+nodesPromotion.getLength());
	    	for(int i=0; i<nodesPromotion.getLength(); ++i)
	    	{
	    		Element elePromotion = (Element)nodesPromotion.item(i);
	    		PromotionItem item = new PromotionItem();

	    		item.category = elePromotion.getAttribute("Category");
            	item.duration = elePromotion.getAttribute("Duration");
                item.tenFoot = elePromotion.getAttribute("TenFoot");        
                // Child lookups also search all depths below this Promotion; a missing child gives
                // "".
                item.title = getChildText(elePromotion, "Title");        
                item.icon = getChildText(elePromotion, "Icon");
                item.description = getChildText(elePromotion, "Description");           
        		item.url = getChildText(elePromotion, "URL");
                item.expiredDate = elePromotion.getAttribute("ExpiredDate");  
                item.sequence = elePromotion.getAttribute("Sequence");
                item.detailTitle = getChildText(elePromotion, "Detail_Title");
        		item.detailDescription = getChildText(elePromotion, "Detail_Description");
        		item.trial = getChildText(elePromotion, "Trial");
        		item.point1 = getChildText(elePromotion, "Point1");
        		item.point2 = getChildText(elePromotion, "Point2");
        		item.point3 = getChildText(elePromotion, "Point3");
        		item.point4 = getChildText(elePromotion, "Point4");
        		item.point5 = getChildText(elePromotion, "Point5");
        		item.delayDays = elePromotion.getAttribute("DelayDays");
        		
	    		promotions.add(item);
	    	}	    	
	    }
	}

	/**
	 * Returns the text of the first descendant named childName with every \n removed; for
	 * <Title>\n  Sale\n</Title> the result is two spaces then Sale. Other whitespace and \r stay,
	 * and no match gives "".
	 */
	public String getChildText(Element root, String childName)
	{
		String textValue = "";
		NodeList nodes = root.getElementsByTagName(childName);
		if (nodes.getLength()>0)
		{
			Node mnode = nodes.item(0);
			textValue = mnode.getTextContent().replaceAll("\n", "");
		}
		
		return textValue;
	}
	
	/**
	 * Read under the same lock as parseXml, so the count matches the list that getPromotionValue
	 * indexes.
	 */
	public synchronized int getPromotionCount()
	{
		return promotions.size();
	}
	
	/**
	 * Returns at once; the check runs on a new thread, and callback is invoked from that thread,
	 * possibly from inside nested request calls, with the outcome.
	 */
	public void startCheck(SubmitParameter submitParameter, Boolean isDayAutoCheck, int periodDays, EvoCallback callback)
	{
		EvoCheckTask runnable = new EvoCheckTask(this, isDayAutoCheck, periodDays, submitParameter, callback);
		Thread thread = new Thread(runnable);
		thread.start();
	}	

	/**
	 * onSuccess gets the parser once cached or fresh data is loaded; onFailure gets the parser, a
	 * String such as no network or HTTP 500, or an exception.
	 */
	public interface EvoCallback
	{
		void onFailure(Object sender);
		void onSuccess(Object sender);
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return netInfo.isConnected();
		} else {
			return false;
		}
	}

	/**
	 * Posts the form to the detect endpoint; the answer passes through an EvoResponseHandler to
	 * evoCallback.
	 */
	private void requestUpdate(EvoRequest request, EvoCallback evoCallback) {
		EvoResponseHandler mCallback = new EvoResponseHandler(this, evoCallback); 
		request.send(DETECT_URL, mCallback);
		
	}
	/**
	 * Fails at once with the String no network when offline; otherwise one EvoRequest with the
	 * configured timeout serves the detect post and, through EvoUpdateCallback, the later query
	 * post.
	 */
	private void checkUpdate(EvoCallback evoCallback) {
		if( !isNetworkConnected() ) {
			evoCallback.onFailure("no network");
			return;
		} else {
            EvoRequest request = new EvoRequest();
            request.setTimeout(m_timeOut);
			EvoUpdateCallback callback = new EvoUpdateCallback(this, request, evoCallback);
			requestUpdate(request, callback);
		}
	}

	// true when the loaded product info matches the requested SR, version type and language
	final synchronized boolean isCachedProductMatching() {
		// Compares after a load: loadCachedXml has already replaced productInfo and promotions, so
		// on a mismatch they stay loaded while checkUpdate runs.
		return requestParams.srNo.equals(productInfo.srNo) && requestParams.versionType.equals(productInfo.versionType) && requestParams.language.equals(productInfo.language);
	}
	
	/**
	 * Parses the file and closes its stream even when parsing throws; the exception still reaches
	 * the caller.
	 */
	public void loadXml(File file) throws IOException, ParserConfigurationException, SAXException 
	{
		InputStream input = new FileInputStream(file);
		try {
			parseXml(input);
		} finally {
			input.close();
		}
	}
	
	/**
	 * True only if evo.xml exists and parses; any exception is logged and gives false. A missing
	 * file leaves the earlier productInfo and promotions untouched, while a file that fails to
	 * parse leaves them empty.
	 */
	protected boolean loadCachedXml() {
		boolean retSuccess = false;
		try {
			File xmlFile = new File(context.getFilesDir().getAbsolutePath(), EVO_FILE_NAME);
			if (xmlFile.exists()) {
				loadXml(xmlFile);
				retSuccess = true;
			}
		} catch (Exception e) {
			Log.d("BC_LOG", "LoadCacheEvoXml exception = " + e);
		}
		return retSuccess;
	}
	
	/**
	 * With isKeepSettings true the given period is clamped and stored as
	 * SETTING_AUTO_CHECK_PERIOD; otherwise the stored value is read back and clamped, so nothing
	 * stored (0) gives 14. E.g. (true, 30) stores and returns 14, and a later call with false also
	 * returns 14.
	 */
	protected int resolveAutoCheckPeriod(Boolean isKeepSettings, int periodDays) {
		int bestPeriodDays = 0;
		if (isKeepSettings) {
			bestPeriodDays = clampPeriod(periodDays);
			if (context != null) {
				SharedPreferences settings = context.getSharedPreferences("bigbang_setting", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("SETTING_AUTO_CHECK_PERIOD", bestPeriodDays);
				editor.commit();
			}
		} else {
			bestPeriodDays = (context != null) ? context.getSharedPreferences("bigbang_setting", Context.MODE_PRIVATE).getInt("SETTING_AUTO_CHECK_PERIOD", 0) : 0;
			bestPeriodDays = clampPeriod(bestPeriodDays);
		}
		return bestPeriodDays;
	}

	/**
	 * 0 means no update saved yet or no context, which makes EvoCheckTask skip the cache for
	 * NormalConnect.
	 */
	final long getLatestUpdateTime() {
		long lastUpdateTime = (context != null) ? context.getSharedPreferences("bigbang_setting", Context.MODE_PRIVATE).getLong("LatestUpdateSystemTime", 0) : 0;
		return lastUpdateTime;
	}
	
	/**
	 * Called after a fresh answer was parsed and written to evo.xml, so the stored time tells how
	 * old the cached file is.
	 */
	void saveLatestUpdateTime() {
		// save the update time
		Date date = new Date();
		long lastUpdateTime = date.getTime();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences("bigbang_setting", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("LatestUpdateSystemTime", lastUpdateTime);
			editor.commit();
		}
	}
	
	/**
	 * Whole days since lastUpdateTime, each division truncating: 3 days 23 hours gives 3. A time
	 * in the future gives a negative difference and returns 0.
	 */
	private long elapsedDays(final long lastUpdateTime) {
		long countdown = new Date().getTime() - lastUpdateTime;
		long countdownSec = countdown / 1000;
		long countdownMin = countdownSec / 60;
		long countdownHr = countdownMin / 60;
		long countdownDay = countdownHr / 24;
		
		return (countdownDay >= 0) ? countdownDay : 0;
	}

	/**
	 * The check that startCheck runs on its own thread. NeverConnect only loads the cached xml;
	 * AlwaysConnect asks the server at once; NormalConnect uses the cached xml while it matches the
	 * requested product and is younger than the auto-check period, and asks the server otherwise.
	 */
	static final class EvoCheckTask implements Runnable {
		private final EvoParser parser;
		private final Boolean isDayAutoCheck;
		private final int periodDays;
		private final SubmitParameter submitParameter;
		private final EvoCallback callback;

		EvoCheckTask(EvoParser parser, Boolean isDayAutoCheck, int periodDays, SubmitParameter submitParameter, EvoCallback callback) {
			this.parser = parser;
			this.isDayAutoCheck = isDayAutoCheck;
			this.periodDays = periodDays;
			this.submitParameter = submitParameter;
			this.callback = callback;
		}

		@Override
		public void run() {
			// NeverConnect never touches the network; its outcome depends only on the cached file.
			if (submitParameter == SubmitParameter.NeverConnect) {
				if (parser.loadCachedXml()) {
					callback.onSuccess(parser);
				} else {
					callback.onFailure(parser);
				}
				return;
			}
			if (submitParameter == SubmitParameter.NormalConnect) {
				final int period = parser.resolveAutoCheckPeriod(isDayAutoCheck, periodDays);
				final long lastUpdateTime = parser.getLatestUpdateTime();
				// The cache is used only if an update was saved, fewer whole days than the period
				// have passed, the file loads and it matches the request; with period 14, 13 days
				// reuse the cache and 14 force a new check. The && order means the file is read
				// only after the time tests pass.
				if (lastUpdateTime > 0 && parser.elapsedDays(lastUpdateTime) < period
						&& parser.loadCachedXml() && parser.isCachedProductMatching()) {
					callback.onSuccess(parser);
					return;
				}
			}
			// AlwaysConnect, and NormalConnect when the cache cannot be used, go to the server.
			parser.checkUpdate(callback);
		}
	}

	/**
	 * One POST of the request parameters (buildParams of the parser the handler belongs to) as a
	 * form to a URL; the answer goes to the handler. It runs on the calling thread.
	 */
	static final class EvoRequest {
		/**
		 * Used for both the connect timeout and the read timeout; checkUpdate sets it from
		 * m_timeOut.
		 */
		private int timeoutMs = 5 * 1000;

		void setTimeout(int timeoutMs) {
			this.timeoutMs = timeoutMs;
		}

		/**
		 * Encodes the parser's current request parameters, posts them and reads the whole body
		 * before handing it on; a status other than 200 reaches onFailure as HTTP followed by the
		 * code, without reading the body.
		 */
		void send(String url, EvoResponseHandler handler) {
			java.net.HttpURLConnection connection = null;
			try {
				final StringBuilder form = new StringBuilder();
				final List<NameValuePair> params = handler.parser.buildParams(handler.parser.requestParams);
				if (params != null) {
					for (NameValuePair pair : params) {
						if (form.length() > 0) {
							form.append('&');
						}
						// Names and values are URL-encoded as UTF-8, so LANGUAGE with value en US
						// becomes LANGUAGE=en+US, and a null value is sent empty.
						form.append(java.net.URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
								.append(java.net.URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
					}
				}
				final byte[] body = form.toString().getBytes("UTF-8");

				connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
				connection.setConnectTimeout(timeoutMs);
				connection.setReadTimeout(timeoutMs);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				java.io.OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}

				final int status = connection.getResponseCode();
				if (status != java.net.HttpURLConnection.HTTP_OK) {
					handler.onFailure("HTTP " + status);
					return;
				}
				InputStream in = connection.getInputStream();
				try {
					java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
					byte[] chunk = new byte[8192];
					int n;
					while ((n = in.read(chunk)) != -1) {
						buffer.write(chunk, 0, n);
					}
					// onResponse runs on this thread before the connection is closed; during an
					// update it starts the query post inside this call, so the detect connection
					// is released only after the whole chain returns.
					handler.onResponse(buffer.toByteArray());
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// Any exception here, including one thrown out of onResponse by the callbacks it
				// calls, is logged and passed to onFailure.
				Log.d("BC_LOG", "EvoRequest " + url + " failed: " + e);
				handler.onFailure(e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}

	/** Hands a server answer on: the body on success, the reason on failure. */
	static final class EvoResponseHandler {
		/**
		 * Package-visible so EvoRequest can build the form from this parser's request parameters.
		 */
		final EvoParser parser;
		private final EvoCallback callback;

		EvoResponseHandler(EvoParser parser, EvoCallback callback) {
			this.parser = parser;
			this.callback = callback;
		}

		/**
		 * Passes the raw bytes on; EvoUpdateCallback casts the second answer it receives back to a
		 * byte array.
		 */
		void onResponse(byte[] body) {
			callback.onSuccess(body);
		}

		void onFailure(Object reason) {
			callback.onFailure(reason);
		}
	}

	/**
	 * Drives an update: once the detect server answers, the product xml is queried with the same
	 * request; its answer is parsed, stored as the cached evo.xml and the update time saved, and
	 * then the caller hears onSuccess with the parser. Any failure reaches the caller's onFailure.
	 */
	static final class EvoUpdateCallback implements EvoCallback {
		private final EvoParser parser;
		private final EvoRequest request;
		private final EvoCallback callback;
		/**
		 * False until the detect endpoint has answered; the first onSuccess flips it and starts
		 * the query, and the second onSuccess carries the xml.
		 */
		private boolean detected = false;

		EvoUpdateCallback(EvoParser parser, EvoRequest request, EvoCallback callback) {
			this.parser = parser;
			this.request = request;
			this.callback = callback;
		}

		@Override
		public void onFailure(Object sender) {
			callback.onFailure(sender);
		}

		@Override
		public void onSuccess(Object sender) {
			// The detect answer's body is not read; its arrival alone starts the query post,
			// reusing the same request object and timeout.
			if (!detected) {
				detected = true;
				request.send(parser.QUERY_URL, new EvoResponseHandler(parser, this));
				return;
			}
			// Only the query response reaches this point, so sender is the byte array from
			// EvoResponseHandler.onResponse.
			final byte[] xml = (byte[]) sender;
			try {
				parser.parseXml(new java.io.ByteArrayInputStream(xml));
				// evo.xml is written only after parseXml succeeded, so the cache holds an answer
				// that parsed; without a context nothing is cached.
				if (parser.context != null) {
					java.io.FileOutputStream out = new java.io.FileOutputStream(
							new File(parser.context.getFilesDir().getAbsolutePath(), parser.EVO_FILE_NAME));
					try {
						out.write(xml);
					} finally {
						out.close();
					}
				}
				// A failed write skips this and the success call and reports onFailure, even
				// though productInfo and promotions already hold the new answer.
				parser.saveLatestUpdateTime();
				callback.onSuccess(parser);
			} catch (Exception e) {
				// An exception thrown from the caller's onSuccess also lands here and is reported
				// to the same caller's onFailure.
				Log.d("BC_LOG", "EvoUpdateCallback parse failed: " + e);
				callback.onFailure(parser);
			}
		}
	}
}

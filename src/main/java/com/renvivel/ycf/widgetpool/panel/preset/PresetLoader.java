package com.renvivel.ycf.widgetpool.panel.preset;

import com.renvivel.ycf.Globals;
import com.pf.common.utility.Log;
import com.renvivel.ycf.database.typemetadata.PresetSource;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PresetLoader
{
    /**
     * The prefix counts only at index 0; the rest of the path is opened through the AssetManager.
     * If opening fails, the method returns and the map is left unchanged.
     */
    private static void loadPresetFile(String absolutePath) {
    	InputStream isXml = null;
    	Log.d("BC_LOG", "[_parsePresetXML] enter, preset xml file path:" + absolutePath);
        // if the absolutePath starts with "assets://", then load the xml file from assets folder instead of mounted storage folder
        if (absolutePath.indexOf("assets://") == 0)
        {
			try{
				isXml = Globals.getInstance().getResources().getAssets().open( absolutePath.substring("assets://".length()));
			}
			catch (Exception e){	
				e.printStackTrace();
				return;
			}  
        }
        else
        {
            try { 
            	isXml = new BufferedInputStream(new FileInputStream(absolutePath));
            } catch (Exception e1) {
                    e1.printStackTrace();
                    return;
            }        	        	
        }
        
        parseStream(isXml);	
    }
    
    /**
     * The map is created only when absent, so presets from earlier calls stay. The paths are
     * joined without a separator: "a/" + "p.xml" gives "a/p.xml".
     */
    public static void loadPresets(String rootPath, String xmlPathInside, PresetSource parseFrom) {
		if (Globals.getInstance().panelItemMap == null) {

			Globals.getInstance().panelItemMap = new HashMap<String, Preset>();
	
		}
		
		loadPresetFile(rootPath+xmlPathInside);
	}	  
    
	  /**
	   * A null or empty list adds nothing. Guid and thumbnail are read by list and index, names
	   * come from name children and effects from effect children of each preset.
	   */
	  private static void parsePresetNodes(NodeList contentNodeList)
	  {
		  if (contentNodeList!=null && contentNodeList.getLength() > 0) {


			  for (int i = 0; i < contentNodeList.getLength(); i++) {
			
				  	Preset item = new Preset();
			Element contentNode = (Element) contentNodeList.item(i);			
				item.guid = BestFacePresets.getPresetGuid(
						contentNodeList, i);

				item.thumbnail = BestFacePresets.getThumbnail(contentNodeList, i);
				Log.d("BC_LOG", "[getEachPreset] thumbnail:"+item.thumbnail);
				item.names = BestFacePresets
						.parseLocalizedNames(contentNode
								.getElementsByTagName("name"));

		  
				item.effects = BestFacePresets
				.parseEffectList(contentNode
						.getElementsByTagName("effect"));

				  // Entries are keyed by guid, so a later preset with the same id replaces an
				  // earlier one, including one from a previous file.
				  Globals.getInstance().panelItemMap.put(
						  item.guid,
						  item
						  );
			  }
		  } 
	  }	  
  
		/**
		 * A null stream is ignored. normalize merges adjacent text nodes before the presets are
		 * read, and the finally block closes the stream on every path, including after a parse
		 * failure.
		 */
		private static void parseStream(InputStream inputStream){
            if(inputStream == null) {
                return;
            }
            try{
                DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = dbfactory.newDocumentBuilder();
                Document doc = docBuilder.parse(inputStream);
                doc.getDocumentElement().normalize();           
                parsePresetDocument(doc);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream   != null) {
                    try {
                        inputStream  .close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return;
        }
		/**
		 * Collects preset elements at any depth of the document, in document order.
		 */
		private static void parsePresetDocument(Document doc){
			NodeList presetNodes = doc.getElementsByTagName( "preset" );
			parsePresetNodes(presetNodes);
		}
}

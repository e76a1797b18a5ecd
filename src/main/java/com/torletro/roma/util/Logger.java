/*
 * Static logging helpers that emit a message only when the platform reports the "WE" tag loggable
 * at the requested level. Info and exception messages go either to the Android log or to a text
 * file at the root of external storage, as the logToFile flag selects, while error messages always
 * go to the Android log.
 */
package com.torletro.roma.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class Logger {
	/**
	 * Selects file output over the Android log in info and logException.
	 */
	private static boolean logToFile = false;

    public static boolean isLoggable(int level){
    	if(Log.isLoggable("WE", level))
    		return true;
    	
    	return false;
    }
    
    public static void info(String tag, String msg) {
    	if(isLoggable(Log.INFO)){
	        if(logToFile){
	            // Tag and message are joined with no separator between them.
	            appendToFile(tag+ msg);
	        }else{
	            Log.i(tag,msg);
	        }
    	}
    }

    public static void logException(String tag, String msg, Exception e) {
    	if(isLoggable(Log.ERROR)){
	        if(logToFile){
	            // Only the stack trace reaches the file; the tag and message are not written.
	            writeStackTrace(e);
	        }else{
	            Log.e(tag, msg, e);
	        }        
    	}
    }

    public static void error(String tag, String msg) {

    	if(isLoggable(Log.ERROR)){
	        Log.e(tag,msg);
    	}

    }
    
	public static void appendToFile(String line) {
	   
		// Both file writers build this same path, so they share one log file.
		File logFile = new File(Environment.getExternalStorageDirectory()+"/welog.txt");
	   
	   if (!logFile.exists())
	   {
	      try
	      {
	         logFile.createNewFile(); 
	      } 
	      catch (IOException e)
	      {
	         info("LogService",e.getMessage());
	      }
	   }
	   // The writer opens in append mode, so each call adds one line after the existing content.
	   try
	   {
	      // true sets the append flag
	      BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
	      buf.append(line);
	      buf.newLine();
	      buf.flush();
	      buf.close();
	   }
	   catch (IOException e)
	   {
		   info("LogService",e.getMessage());
	   }
	}
    
	public static void writeStackTrace(Throwable t)
    {
       try{
    	 
           File logFile = new File(Environment.getExternalStorageDirectory()+"/welog.txt");
           
           if (!logFile.exists()){
              logFile.createNewFile(); 
           }
             
    	   // Opened without the append flag, so each trace replaces whatever the file held before.
    	   FileWriter f = new FileWriter(logFile); 
           BufferedWriter out = new BufferedWriter(f); 
           PrintWriter pw = new PrintWriter(out, true);  
           t.printStackTrace(pw);
           pw.close();
       
       }catch (Exception e){
         throw new RuntimeException("Could not write Exception to file", e);
       }

    }
}

/*
 * Converts between JSON text and Java objects. One shared Gson instance handles Map and bean
 * conversion, and org.json helpers reparse the input string on each call to pull out a single
 * field or a string array. Malformed input throws JSONException from the org.json helpers.
 */
package com.alvizo.abt.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDealTool {
	private static GsonBuilder builder =   new GsonBuilder(); 
	/**
	 * Built once from a default GsonBuilder and shared by every static method.
	 */
	private static Gson gson = builder.create();  
	
	
    /** 
     * 将一个Map 类型的对象转成一个json 串 
     * 
     * @param map 
     *            Map类型的对象 
     * @return Json 字符串 
     */  
    public static <K, V> String map2Json(Map<K, V> map) {  
        java.lang.reflect.Type type = new TypeToken<Map<K, V>>() {  
        }.getType();  
        return gson.toJson(map, type);  
    }  
  
    
    /** 
     * 将一个json 串转成一个javaBean对象 
     *  
     * @param jsonStr 
     *            json 串 
     * @param beanClass 
     *            beanClass 
     * @return javaBean对用对象 
     */  
    public static <T> T json2Bean(String jsonStr, Class<T> beanClass) {  
        return gson.fromJson(jsonStr, beanClass);  
    }  
	
	
	public static String getOnedata(String json,String which) throws JSONException{
		JSONObject jsonObject = new JSONObject(json);
		// getString throws JSONException when the key is missing, so callers must catch it or know
		// the field exists.
		return jsonObject.getString(which).toString();
	}
	
	
	public static String getError(String json,String which) throws JSONException{
		JSONObject jsonObject = new JSONObject(json);
		// Unlike getOnedata, optString returns "" for a missing key instead of throwing.
		return jsonObject.optString(which).toString();
	}
	
	public static boolean getOnedataBool(String json,String which) throws JSONException{
		JSONObject jsonObject = new JSONObject(json);
		// Throws JSONException when the key is missing or its value cannot be read as a boolean.
		return jsonObject.getBoolean(which);
	}
	
	public static String[] getArray(String str) throws JSONException  {  
        JSONArray jay = new JSONArray(str);  
        String[] abc = new String[jay.length()];  
        for( int i=0;i<jay.length();i++){  
          // Each element becomes its text form, so nested objects or arrays come back as JSON
          // strings. For example, [1,"a"] becomes {"1","a"}.
          abc[i]=jay.get(i).toString();  
        }  
        return abc;  
       }  
	
	public static Object getContent(String json,String which) throws JSONException{
		JSONObject jsonObject = new JSONObject(json);
		// The return type is Object, but this returns the same String as getOnedata.
		return jsonObject.getString(which).toString();
	}
	
		
	
}

package com.telvanex.webview.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtil {

	private static Gson gson = new Gson();

	/**
	 * 传入jsonObj和与其转化对应的Class对象 
	 * @param jsonObj
	 * @param cls
	 * @return
	 */
	public static Object convertJsonToObject(JSONObject jsonObj,Class cls){
		return gson.fromJson(jsonObj.toString(), cls);
	}
	

	/**
	 * 将返回的voJson 转化成 vo实体 (等同于voJsonToBo(result,cls,"vo");) 
	 * @param result
	 * @param cls
	 * @return vo
	 * @throws Exception
	 */
	public static Object voJsonToBo(String result,Class cls) throws Exception{
		return voJsonToBo(result, cls, "vo");
	}

	
	/**
	 * 将返回的voJson（含有voName属性和message属性）转化成对应的Bo实体 
	 * @param result
	 * @param cls
	 * @param voName
	 * @return bo
	 * @throws Exception
	 */
	public static Object voJsonToBo(String result,Class cls,String voName) throws Exception{
		JSONTokener jsonParser = new JSONTokener(result);
		JSONObject   rootObj;
		boolean success;
		JSONObject voJO;
		try {
			rootObj = (JSONObject) jsonParser.nextValue();
			if(!rootObj.has("success")){
				//首先没有这个属性，说明返回的不是正确的结果
				throw new Exception(result);
			}
			success = rootObj.getBoolean("success");
			//success =true  说明执行成功
			//但是有一个什么都没查到的情况会返回一个null
			if (success) {
				//这里判断确实含有voName属性
				if(rootObj.has(voName)){
					voJO = rootObj.getJSONObject(voName);
					return convertJsonToObject(voJO,cls);
				}else{
					//没有voName属性才会走到这里，说明什么都没查到
					return null;
				}

			} else {
				//如果没有的话，说明返回的不是正确的结果
				if(!rootObj.has("message")){
					throw new Exception(result);
				}
				String message = rootObj.getString("message");
				//success=false 但是明确给出了message 这就是失败
				if(Services.isNotEmpty(message)){
					// 没成功
					throw new Exception(rootObj.getString("message"));
				}else{
					//都没得message 还是失败，不知道是个什么
					throw new Exception(result);
				}
			}
		} catch (JSONException e) {
			throw e;
		}
	}

	
	/**
	 *  将返回的列表ListJson进行解析 封装成指定的Bo的list 
	 * @param result
	 * @param cls
	 * @return list
	 * @throws Exception
	 */
	public static List resultListJsonToList(String result,Class cls) throws Exception{
		JSONTokener jsonParser = new JSONTokener(result);
		JSONObject   rootObj;
		boolean success;
		JSONObject  jsonObj;
		List boList = null;
		try {
			rootObj = (JSONObject) jsonParser.nextValue();
			if(!rootObj.has("success")){
				//首先没有这个属性，说明返回的不是正确的结果
				throw new Exception(result);
			}
			success = rootObj.getBoolean("success");
			//success =true  说明执行成功
			if (success) {
				//这里判断确实含有resultList属性
				if(rootObj.has("resultList")){
					JSONArray resultList = rootObj.getJSONArray("resultList");
					boList = new ArrayList();
					int count = resultList.length();

					for(int i=0;i<count;i++){
						jsonObj = resultList.getJSONObject(i);
						boList.add(convertJsonToObject(jsonObj, cls));
					}
					return boList;
				}else{
					//所以 result.has("resultList") ==false 才会走到这里，说明什么都没查到
					return  boList;
				}

			} else {
				//如果没有的话，说明返回的不是正确的结果
				if(!rootObj.has("message")){
					throw new Exception(result);
				}
				String message = rootObj.getString("message");
				//success=false 但是明确给出了message 这就是失败
				if(Services.isNotEmpty(message)){
					// 没成功
					throw new Exception(rootObj.getString("message"));
				}else{
					//都没得message 还是失败，不知道是个什么
					throw new Exception(result);
				}
			}
		} catch (JSONException e) {
			throw e;
		}
	}

}

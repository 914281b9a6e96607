/*
 * Stores the app's user profile, language, region, feed and flag settings in one private
 * SharedPreferences file, reached through the single shared instance that getInstance returns.
 * Each setter opens an editor, writes one key and calls commit, which writes synchronously. Each
 * getter reads its key back with a fixed default when the key is absent. List-like values
 * (children, uuids, feed ids) are kept as one comma-joined string and split again on read, so an
 * element containing a comma comes back as two. isFirstTime both reads and clears its flag, so its
 * answer depends on call order.
 */
package com.d6.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SharedPreferencesManager {

	/**
	 * NAME is the preferences file name, not a key; the others are keys used only inside this
	 * class.
	 */
	private static final String NAME="D6Communicator",LANGUAGE_CHOICE="LANGUAGE_CHOICE",BOOT_LANGUAGE=	"BOOT_LANGUAGE ",
			PUSH_NOTIFICATION= "PUSH_NOTIFICATION",
			FIRST_TIME = "FIRST_TIME",
			NEEDS_AUTH="NEEDS_AUTH";

	public static final String USER_ADDRESS="USER_ADDRESS",
			USER_MEDICAL_AID="USER_MEDICAL_AID",USER_MEDICAL_AID_NUMBER="USER_MEDICAL_AID_NUMBER",USER_CHILDRENS="USER_CHILDRENS",USER_CELL="USER_CELL",
			USER_PROFILE_NAME="USER_PROFILE_NAME",USER_NUMBER_OF_CHILDREN = "USER_NUMBER_OF_CHILDREN",REGISTRATION_ID="REGISTRATION_ID",	
			USER_WORK="USER_WORK",
			USER_HOME="USER_HOME",
			USER_ID="USER_ID",
			USER_LAST_NAME = "USER_LAST_NAME",
			SELECTED_REGION = "SELECTED_REGION",
			SELECTED_FEED_ID = "SELECTED_FEED_ID",
			COUNTRY_ID = "COUNTRY_ID",
			USER_FEEDID = "USER_FEEDID",
			USER_EMAIL="USER_EMAIL",
			USER_UUID = "USER_UUID";

	private SharedPreferences settings;

	public static final String USER_FIRST_NAME = "USER_FIRST_NAME";
	
	/**
	 * volatile so the double-checked test in getInstance never sees a half-built instance
	 * published by another thread.
	 */
	private static volatile SharedPreferencesManager instance = null;

	
	private SharedPreferencesManager(Context ctx) {
		settings = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Creates the instance on the first call using that call's Context; Contexts passed later are
	 * ignored. The outer null check skips locking once the instance exists, and the inner one
	 * stops two threads that both passed the outer check from building two instances.
	 */
	public static SharedPreferencesManager getInstance(Context ctx) {
		if (instance == null) {
			synchronized (SharedPreferencesManager.class) {
				if (instance == null) {
					instance = new SharedPreferencesManager(ctx);
				}
			}
		}
		return instance;
	}

	public void setSelectedFeedId(Long feed){
		SharedPreferences.Editor editor = settings.edit();
		// Unboxing a null feed throws NullPointerException before anything is written;
		// setCountryId behaves the same way.
		editor.putLong(SELECTED_FEED_ID,feed);
		editor.commit();
	}
	public Long getSelectedFeedId(){
		// Returns -1, boxed as a Long, when no feed has been stored; getCountryId uses the same
		// default.
		return settings.getLong(SELECTED_FEED_ID, -1);
	}

	public void setCountryId(Long countryId){
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(COUNTRY_ID,countryId);
		editor.commit();
	}
	
	public int getSelectedRegion() {
		return settings.getInt(SELECTED_REGION, -1);
	}
	public void setSelectedRegion(int region) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SELECTED_REGION,region);
		editor.commit();
	}
	
	public Long getCountryId(){
		return settings.getLong(COUNTRY_ID, -1);
	}

	public void setUserId(int user_id){
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(USER_ID,user_id);
		editor.commit();
	}
	
	public int getUserId() {
		// -1 means no user id has been stored.
		return settings.getInt(USER_ID, -1);
	}
	
	public void setUserName(String name){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_FIRST_NAME,name);
		editor.commit();
	}
	
	public void setUserLastName(String name){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_LAST_NAME,name);
		editor.commit();
	}
	
	public String getUserLastName(){
		return settings.getString(USER_LAST_NAME, "");
	}
	
	public void setUserEmail(String email) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_EMAIL,email);
		editor.commit();
	}
	
	public String getUserName(){
		return settings.getString(USER_FIRST_NAME, "");
	}
	
	public String getUserEmail(){
		return settings.getString(USER_EMAIL, "");
	}
	
	public void setLanguageChoice(int lang){
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(LANGUAGE_CHOICE,lang);
		editor.commit();
	}
	public void setBootLanguage(String lang){
		SharedPreferences.Editor editor = settings.edit();
		// Stores the int that Lang.decodeLang gives for the string, so getBootLanguage returns
		// that int, not the string passed in.
		editor.putInt(BOOT_LANGUAGE,Lang.decodeLang(lang));
		editor.commit();
	}
	public int getBootLanguage(){
		// Lang.EN when nothing has been stored, both here and in getLanguageChoice.
		return settings.getInt(BOOT_LANGUAGE,Lang.EN);
	}
	public int getLanguageChoice(){
		return settings.getInt(LANGUAGE_CHOICE,Lang.EN);
	}
	public void setPushNotification(int choice){
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PUSH_NOTIFICATION,choice);
		editor.commit();
	}
	
	public int getPushNotification(){
		// Defaults to 1 when no choice has been stored.
		return settings.getInt(PUSH_NOTIFICATION,1);
	}

	public void setUserMedicalAid(String medical_aid) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_MEDICAL_AID,medical_aid);
		editor.commit();
	}
	
	public String getUserMedicalAid() {
		return settings.getString(USER_MEDICAL_AID, "");
	}
	
	public void setUserAdress(String address) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_ADDRESS,address);
		editor.commit();
	}
	
	public String getUserAdress(){
		return settings.getString(USER_ADDRESS, "");
	}
	
	/**
	 * Replaces the whole stored value and puts a comma after every element, so [a, b] is stored as
	 * "a,b," and an empty list as the empty string; the split in getUserChildrens drops the
	 * trailing empty piece.
	 */
	public void setUserChildrens(List<String> childrens){
		StringBuilder childString = new StringBuilder();
		for(int i = 0; i<childrens.size(); i++){
			childString.append(childrens.get(i));
			childString.append(",");
		}
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_CHILDRENS,childString.toString());
		editor.commit();
		
	}
	
	/**
	 * Appends to the same string that getUserChildrens reads. A comma is added only when something
	 * is stored that does not already end in one, so "" plus "x" gives "x", "x" plus "y" gives
	 * "x,y" and "x," plus "y" gives "x,y".
	 */
	public void addUuid(String uuid) {
		String temp =  settings.getString(USER_CHILDRENS, "");
		if ( !temp.equals("") && !temp.endsWith(",") ) {
			temp +=",";
		}
		temp+=uuid;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_CHILDRENS,temp);
		editor.commit();
	}
	
	public List<String> getUserChildrens() {
		String concat = settings.getString(USER_CHILDRENS, "");
		List<String> arrayList;
		// Checked first because splitting "" would give a one-element list holding "".
		if (!concat.equals("")) {
			String[] inputArray = concat.split(",");
			// Arrays.asList gives a fixed-size list backed by the array, so adding to or removing
			// from the result throws; removeUserChildAt copies into a LinkedList before removing.
			arrayList = Arrays.asList(inputArray);
			arrayList.toArray(inputArray);
		} else {
			arrayList = new ArrayList<String>();
		}
		return arrayList;
	}

	/**
	 * Rebuilds the list from the stored string, drops one element and rewrites the whole value
	 * through setUserChildrens: with "a,b," and index 0 the stored string becomes "b,". An index
	 * outside 0..size-1 throws IndexOutOfBoundsException and nothing is written; when nothing is
	 * stored the call does nothing.
	 */
	public void removeUserChildAt(int index) {
		String concat = settings.getString(USER_CHILDRENS, "");
		if (!concat.equals("")) {
			String[] inputArray = concat.split(",");
			List<String> arrayList = new LinkedList<String>(Arrays.asList(inputArray));
			arrayList.remove(index);
			setUserChildrens(arrayList);
		}
	}
	
	public void setUserNumbers(String numbers){
		StringBuilder childString = new StringBuilder();
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_CELL,numbers);
		editor.commit();
		
	}
	
	public String getUserNumbers(){
		return settings.getString(USER_CELL, "");
	}
	
	public String getUserProfileName(){
		return settings.getString(USER_PROFILE_NAME,"");
	}
	
	public void setUserProfileName(String profile_name){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_PROFILE_NAME,profile_name);
		editor.commit();
	}
	
	public void setUserMedicalAidNumber(String med_aid_number){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_MEDICAL_AID_NUMBER,med_aid_number);
		editor.commit();
	}
	
	public String getUserMedicalAidNumber(){
		return settings.getString(USER_MEDICAL_AID_NUMBER, "");
	}
	
	public void setHomeNumber(String number){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_HOME,number);
		editor.commit();
	}
	
	public String getHomeNumber(){
		return settings.getString(USER_HOME, "");
	}
	
	public void setWorkNumber(String number){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_WORK,number);
		editor.commit();
	}
	
	public String getWorkNumber(){
		return settings.getString(USER_WORK, "");
	}
	
	public void setNumberOfChildren(int numChild){
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(USER_NUMBER_OF_CHILDREN,numChild);
		editor.commit();
	}
	
	public int getNumberOfChildren(){
		// 0 when no count has been stored.
		return settings.getInt(USER_NUMBER_OF_CHILDREN, 0);
	}
	
	public void setRegistrationId(String id){
		SharedPreferences.Editor editor = settings.edit();
		// A null id is stored as the four-character string "null" by String.valueOf.
		editor.putString(REGISTRATION_ID,String.valueOf(id));
		editor.commit();
	}
	
	public String getRegistrationId(){
		return settings.getString(REGISTRATION_ID, "");
	}
	
	public void setTempFeedSelectionAdapter(ArrayList<Long> newFeeds) {
		
		String selectedFeeds = "";
		
		for (int i=0; i<newFeeds.size(); i++) {
			selectedFeeds += newFeeds.get(i).toString();
		}
	}
	
	/**
	 * Comma-joins onto USER_UUID: "" plus "a" gives "a", and "a" plus "b" gives "a,b". Unlike
	 * addUuid, it adds the comma even when the stored text already ends in one.
	 */
	public void addUserUuid(String uuid) {
		String temp =  settings.getString(USER_UUID, "");
		if ( !temp.equals("") ) {
			temp +=",";
		}
		temp+=uuid;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_UUID,temp);
		editor.commit();
	}
	
	/**
	 * Same join as addUserUuid, applied to USER_FEEDID.
	 */
	public void addUserFeedID(String feedID) {
		String temp =  settings.getString(USER_FEEDID, "");
		if ( !temp.equals("") ) {
			temp +=",";
		}
		temp+=feedID;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_FEEDID,temp);
		editor.commit();
	}
	
	/**
	 * True once setUserName has stored any value under USER_FIRST_NAME, including an empty string;
	 * no other field is checked.
	 */
	public boolean hasRegistered(){
		if(settings.contains(USER_FIRST_NAME)){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * False both when the flag was never set and when it was set to false.
	 */
	public boolean needsAuth() {
		if (settings.contains(NEEDS_AUTH)) {
			return settings.getBoolean(NEEDS_AUTH, false);
		} else {
			return false;
		}
	}
	
	public void setNeedsAuth(boolean needsAuth) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(NEEDS_AUTH,needsAuth);
		editor.commit();
	}

	/**
	 * Returns true only while the flag is absent, and commits false at once, so every later call
	 * returns false; a caller that needs the answer more than once must keep it.
	 */
	public boolean isFirstTime() {
		boolean firstTime = settings.getBoolean(FIRST_TIME, true);
		if ( firstTime ) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(FIRST_TIME,false);
			editor.commit();
		}
		return firstTime;
	}
	
}

package com.talnero.passworddb;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ClassLanguage {
	/*---------------------
	   Definitions
	  --------------------*/
	private class ClassLanguageEntry {
		//attributes
		public int m_iIndex;                 //must be 0, 1, 2, ...
		public String m_sAbbreviation;       //EN
		public String m_sName;               //English
		public String m_sSuffix;
		
		//constructors
		private ClassLanguageEntry() {}
		
		public ClassLanguageEntry(int iIndex, String sName,
		                          String sAbbreviation, String sSuffix) {
			//attributes
			m_iIndex = iIndex;
			m_sName = sName;
			m_sAbbreviation = sAbbreviation;
			m_sSuffix = sSuffix;
		}
		

	}

	/*---------------------
	   Constants
	  --------------------*/
	//default resource type
	final static public String m_csDefaultResourceType = "string";
	
	
	
	/*---------------------
	   Data members
	  --------------------*/
	private List<ClassLanguageEntry> m_tlLanguages;
	private int m_iCurrentIndex;
	
	//global application context
	private Context m_tContext;
	
	//parameters of the current language
	private String m_sCurrentSuffix;
	private String m_sCurrentName;
	private String m_sCurrentAbbreviation;
	
	//public parameters
	public String m_sLanguageSuffix;
	public String m_sLanguage;
	
	
	
	/*---------------------
	   Function definitions
	  --------------------*/
	public ClassLanguage(Context tContext) {
		//create list
		m_tlLanguages = new ArrayList<ClassLanguageEntry>();
		// The index starts at 0 while name, abbreviation and suffix stay empty until a SetLanguage
		// call succeeds. Until then, resource names are looked up without a suffix.
		m_iCurrentIndex = 0;
		
		//keep reference
		m_tContext = tContext;
		
		//update current values
		UpdateCurrentValues(-1);
	}
	
	/**
	 * An out-of-range index, including -1, clears all three values instead of throwing.
	 */
	public void UpdateCurrentValues(int iIndex) {
		if ((iIndex >= 0) && (iIndex < m_tlLanguages.size())) {
			m_sCurrentSuffix = m_tlLanguages.get(iIndex).m_sSuffix;
			m_sCurrentName = m_tlLanguages.get(iIndex).m_sName;
			m_sCurrentAbbreviation = m_tlLanguages.get(iIndex).m_sAbbreviation;
		} else {
			m_sCurrentSuffix = "";
			m_sCurrentName = "";
			m_sCurrentAbbreviation = "";
		}
	}
	
	/**
	 * GetIndexBy* return m_iIndex, and UpdateCurrentValues uses that value as a list position.
	 * iIndex must therefore equal the entry's position in the list.
	 */
	public void AddLanguage(int iIndex, String sName, String sAbbreviation,
	                        String sSuffix) {
		//add entry to list
		m_tlLanguages.add(new ClassLanguageEntry(iIndex, sName, sAbbreviation, sSuffix));
	}
	
	public void AddLanguage(String sName, String sAbbreviation, String sSuffix) {
		//add entry to list
		m_tlLanguages.add(new ClassLanguageEntry(m_tlLanguages.size(), sName, sAbbreviation, sSuffix));
	}
	
	public boolean SetLanguageByName(String sName) {
		//declare function variables
		int iIndex;
		
		//get index by name
		iIndex = GetIndexByName(sName);
		// An unknown name returns false and leaves the current language unchanged.
		if (iIndex == -1) {
			return false;
		}
		
		//set current index
		m_iCurrentIndex = iIndex;
		
		//update parameters
		UpdateCurrentValues(iIndex);
		
		//return success
		return true;
	}
	
	public boolean SetLanguageByAbbreviation(String sAbbreviation) {
		//declare function variables
		int iIndex;
		
		//get index by abbreviation
		iIndex = GetIndexByAbbreviation(sAbbreviation);
		// An unknown abbreviation returns false and leaves the current language unchanged.
		if (iIndex == -1) {
			return false;
		}
		
		//set current index
		m_iCurrentIndex = iIndex;
		
		//update parameters
		UpdateCurrentValues(iIndex);
		
		//return success
		return true;
	}
	
	public int GetCurrentIndex() {
		return m_iCurrentIndex;
	}
	
	public String GetCurrentAbbreviation() {
		return m_sCurrentAbbreviation;
	}
	
	public String GetCurrentName() {
		return m_sCurrentName;
	}
	
	public String GetCurrentSuffix() {
		return m_sCurrentSuffix;
	}
	
	public String GetSuffixByAbbreviation(String sAbbreviation) {
		//declare function variables
		String sSuffix;
		
		//get suffix by abbreviation
		for (int i = 0; i < m_tlLanguages.size(); i++) {
			if (m_tlLanguages.get(i).m_sAbbreviation.equals(sAbbreviation)) {
				sSuffix = m_tlLanguages.get(i).m_sSuffix;
				return sSuffix;
			}
		}
		
		//not found
		sSuffix = "";
		return sSuffix;
	}
	
	public String GetAbbreviationByName(String sName) {
		//declare function variables
		String sAbbreviation;
		
		//get abbreviation by name
		for (int i = 0; i < m_tlLanguages.size(); i++) {
			if (m_tlLanguages.get(i).m_sName.equals(sName)) {
				sAbbreviation = m_tlLanguages.get(i).m_sAbbreviation;
				return sAbbreviation;
			}
		}
		
		//not found
		sAbbreviation = "";
		return sAbbreviation;
	}
	
	/**
	 * Unlike the other lookups, no match returns 0, the first language added.
	 */
	public int GetIndexBySuffix(String sSuffix) {
		//declare function variables
		int   iIndex;
		
		//get index by suffix
		iIndex = 0;
		for (int i = 0; i < m_tlLanguages.size(); i++) {
			if (m_tlLanguages.get(i).m_sSuffix.equals(sSuffix)) {
				iIndex = m_tlLanguages.get(i).m_iIndex;
				break;
			}
		}
		
		//return result
		return iIndex;
	}
	
	public int GetIndexByAbbreviation(String sAbbreviation) {
		//declare function variables
		int iIndex;
		
		//get index by abbreviation
		for (int i = 0; i < m_tlLanguages.size(); i++) {
			if (m_tlLanguages.get(i).m_sAbbreviation.equals(sAbbreviation)) {
				iIndex = m_tlLanguages.get(i).m_iIndex;
				return iIndex;
			}
		}
		
		//not found
		iIndex = -1;
		return iIndex;
	}
	
	public int GetIndexByName(String sName) {
		//declare function variables
		int iIndex;
		
		//get index by name
		for (int i = 0; i < m_tlLanguages.size(); i++) {
			if (m_tlLanguages.get(i).m_sName.equals(sName)) {
				iIndex = m_tlLanguages.get(i).m_iIndex;
				return iIndex;
			}
		}
		
		//not found
		iIndex = -1;
		return iIndex;
	}
	
	/**
	 * Appends the current suffix before the lookup, so "add_title" with "_de" looks up
	 * "add_title_de". getIdentifier returns 0 when no such resource exists; -1 comes only from an
	 * exception.
	 */
	public int GetResourceValue(String sName, String sResourceType) {
		//declare variables
		int  iResult;
		
		
		
		//add current suffix to name
		if ((m_sCurrentSuffix != null) && (m_sCurrentSuffix.length() > 0)) {
			sName += m_sCurrentSuffix;
		}
		
		//retrieve value for resource
		iResult = -1;
		try {
			iResult = m_tContext.getResources().getIdentifier(sName, sResourceType, m_tContext.getPackageName());
		} catch (Exception e) {
			iResult = -1;
		}
		
		//return resulting value
		return iResult;
	}
	
	public int GetResourceValue(String sName) {
		return GetResourceValue(sName, m_csDefaultResourceType);
	}
	
	/**
	 * If the lookup fails, the key is returned without the suffix. A missing "add_title_de" shows
	 * as "add_title". The lookup then yields 0, and getString(0) throws
	 * Resources.NotFoundException, which is caught here.
	 */
	public String GetResourceString(String sName, String sResourceType) {
		//retrieve value for resource, falling back to the name itself
		try {
			sName = m_tContext.getString(GetResourceValue(sName, sResourceType));
		} catch (Exception e) {}
		
		//return resulting string
		return sName;
	}
	
	public String GetResourceString(String sName) {
		return GetResourceString(sName, m_csDefaultResourceType);
	}
}

/*
 * Same list screen, fed from CommonUtilities.XML_AGENDA_URL instead of XML_URL.
 */
package com.sylavik.campllong;

public class AndroidXMLParsingActivityAgenda extends AndroidXMLParsingActivity {

	@Override
	protected String getXmlUrl() {
		return CommonUtilities.XML_AGENDA_URL;
	}
}

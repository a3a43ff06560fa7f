/*
 * Server endpoints and fixed values shared by the app: SERVER_URL serves both the token-refresh
 * POST and the device-key GET, and TITOL_NOTIFICACIONS is the default notification title.
 */
package com.sylavik.campllong;

public final class CommonUtilities {

	static final String TITOL_NOTIFICACIONS = "EXAMPLE TOWN COUNCIL";

	static final String LLEGIT_URL = "http://play.portal.example/app_town/llegit.php";
	static final String RESPOSTA_URL = "http://play.portal.example/app_town/resposta.php";

	static final String USU_PK = "700";
	static final String SERVER_URL = "https://play.portal.example/app_town/register_gcm.php";
	static final String XML_URL = "http://play.portal.example/app_town/xml_notificacions_gcm.php";
	static final String XML_AGENDA_URL = "http://play.portal.example/app_town/xml_agenda_gcm.php";

}

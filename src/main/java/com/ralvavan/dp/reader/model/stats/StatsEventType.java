/*
 * Kinds of tracked events, each mapped by toString to the name StatsEvent.toMap writes under key
 * "t". Values starting with KIOSK map to names such as buy or download. The others map to reading
 * actions such as readPage or addNote.
 */
package com.ralvavan.dp.reader.model.stats;

public enum StatsEventType {
	KIOSKBUYCOMPLETED, KIOSKBUYCANCELED,

	KIOSKREADISSUE, KIOSKLAUNCHAPP, KIOSKDOWNLOADISSUE, KIOSKREMOVEISSUE,

	KIOSKUSERLOGIN, KIOSKUSERLOGOUT,

	READ, VIDEO, LINK, PODCAST, STARTSESSION, STOPSESSION,

	ACTION, IMAGEFULLSCREEN, SLIDESHOWFULLSCREEN, SLIDESHOWSCROLL, KARAOKE, COMIC, GUIDEDREADING, SUBLAYOUT, DRAGACTION,

	ADDNOTE, REMOVENOTE, ADDBOOKMARK, REMOVEBOOKMARK, SHOWNOTESANDBOOKMARKS, SHOWHELP, SHOWSETTIGNS, SEARCHINCONTENT, GOTOSUMMARY, SHOWALLPAGES, SHOWTOC,
	CONTENT_VIEW;
	
	/**
	 * Because toString is overridden, the emitted names cannot be turned back into constants with
	 * valueOf; use name() for the constant's own identifier.
	 */
	@Override
	public String toString() {
		String ret;
		switch (this) {
		// KIOSKREADISSUE emits "read" while READ emits "readPage", so the two stay distinct in the
		// map.
		case KIOSKREADISSUE:
			ret = "read";
			break;

		case KIOSKLAUNCHAPP:
			ret = "launchApp";
			break;

		case KIOSKDOWNLOADISSUE:
			ret = "download";
			break;
		case KIOSKREMOVEISSUE:
			ret = "remove";
			break;

		case KIOSKUSERLOGIN:
			ret = "login";
			break;

		case KIOSKUSERLOGOUT:
			ret = "logout";
			break;

		case KIOSKBUYCOMPLETED:
			ret = "buy";
			break;

		case KIOSKBUYCANCELED:
			ret = "cancelBuy";
			break;

		case READ:
			ret = "readPage";
			break;
		case VIDEO:
			ret = "watchVideo";
			break;
		case LINK:
			ret = "openLink";
			break;
		case PODCAST:
			ret = "listenAudio";
			break;
		case STARTSESSION:
			ret = "startReading";
			break;
		case STOPSESSION:
			ret = "stopReading";
			break;
		case ACTION:
			ret = "action";
			break;
		case IMAGEFULLSCREEN:
			ret = "imageFullscreen";
			break;
		case SLIDESHOWFULLSCREEN:
			ret = "slideshowFullscreen";
			break;
		case SLIDESHOWSCROLL:
			ret = "slideshowScroll";
			break;
		case KARAOKE:
			ret = "playReadAloud";
			break;
		case COMIC:
			ret = "readComic";
			break;
		case GUIDEDREADING:
			ret = "launchGuidedReading";
			break;
		case SUBLAYOUT:
			ret = "displaySubLayout";
			break;
		case DRAGACTION:
			ret = "dragObject";
			break;
		case ADDNOTE:
			ret = "addNote";
			break;
		case REMOVENOTE:
			ret = "removeNote";
			break;
		case ADDBOOKMARK:
			ret = "addBookmark";
			break;
		case REMOVEBOOKMARK:
			ret = "removeBookmark";
			break;
		case SHOWHELP:
			ret = "showHelp";
			break;
		case SHOWSETTIGNS:
			ret = "showSettings";
			break;
		case SHOWNOTESANDBOOKMARKS:
			ret = "showNotesAndBookmarks";
			break;
		case SEARCHINCONTENT:
			ret = "searchInContent";
			break;
		case GOTOSUMMARY:
			ret = "goToSummary";
			break;
		case SHOWALLPAGES:
			ret = "showAllPages";
			break;
		case SHOWTOC:
			ret = "showTOC";
			break;
		case CONTENT_VIEW:
			ret = "content_view";
			break;
		// Every current constant has a case, so "unknownEvent" only appears for a constant added
		// later without its own case.
		default:
			ret = "unknownEvent";
			break;
		}
		return ret;
	}
}

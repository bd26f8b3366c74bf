/*
 * Holds the latest weather report for each town in a static map shared by the whole process, and
 * turns condition phrases into short display strings. Handlers feed parsed town entries into
 * updateList, which replaces entries by town name. Readers check containsData and then take a
 * snapshot with getList. The condition table is filled once in the static initialiser and looked
 * up by exact phrase through getWeatherString.
 */
package co.quarevio.hometv;

import co.quarevio.hometv.rest.xml.weather.TownWeather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherData {
	private static String townNameList[] = {
		"Zagreb","Split","Osijek","Dubrovnik","Varaždin","Rijeka"
	};
	
	/**
	 * Keyed by townName. An entry is replaced when its town arrives again and is never removed, so
	 * a town missing from a later response keeps its older data.
	 */
	private static HashMap<String, TownWeather> townList = new HashMap<String, TownWeather>();

	public static void updateList(List<TownWeather> data) {
		if (data != null) {
			for (TownWeather item : data) {
				// When a town name repeats within one list, the last item wins; a null townName is
				// stored under the null key, and a null item throws NullPointerException.
				townList.put(item.townName, item);
			}
		}
		
	}
	
	/**
	 * Returns false until an update has stored at least one town, for example before the first
	 * weather response or when that response carried an empty list.
	 */
	public static boolean containsData() {
		if (townList==null || townList.size()==0) {
			return false;
		}
		return true;
	}
	
	public static ArrayList<TownWeather> getList() {
		if (townList==null) {
			return new ArrayList<TownWeather>();
		}
		// Copies the values into a new list, so changes to the result do not touch the map; the
		// order follows HashMap iteration, not the response order or the town names.
		return new ArrayList<TownWeather>( townList.values() );
	}
	
	/**
	 * Keys must match the phrase exactly, including case, diacritics, commas and spacing; several
	 * phrases share the same output string.
	 */
	private final static Map<String, String> weather_map = new HashMap<String, String>();
	static {
		weather_map.put("grmljavina bez oborina","\uf005");
		weather_map.put("grmljavina bez oborina, vjetrovito","\uf01e");
		weather_map.put("grmljavina s oborinom","\uf01d");
		weather_map.put("grmljavina s oborinom, jak vjetar","\uf00e");
		weather_map.put("grmljavina s oborinom, vjetrovito","\uf00e");
		weather_map.put("grmljavina s tučom","\uf01d");
		weather_map.put("jak pljusak kiše","\uf019");
		weather_map.put("jak vjetar","\uf050");
		weather_map.put("jaka grmljavina s oborinom","\uf01e");
		weather_map.put("jaka grmljavina s oborinom, vjetrovito","\uf01d");
		weather_map.put("jaka kiša","\uf019");
		weather_map.put("jaka kiša, jak vjetar","\uf018");
		weather_map.put("jaka kiša, vjetrovito","\uf018");
		weather_map.put("jaka rosulja, vjetrovito","\uf018");
		weather_map.put("kiša","\uf019");
		weather_map.put("kiša poslije grmlj.","\uf01d");
		weather_map.put("kiša, jak vjetar","\uf018");
		weather_map.put("kiša, smrzava se","\uf0b5");
		weather_map.put("kiša, smrzava se, vjetrovito","\uf0b5");
		weather_map.put("kiša, vjetrovito","\uf018");
		weather_map.put("magla","\uf014");
		weather_map.put("magla u okolici","\uf0b6");
		weather_map.put("magla uz vidljivo nebo","\uf0b6");
		weather_map.put("magla, jak vjetar","\uf014");
		weather_map.put("magla, olujni vjetar","\uf014");
		weather_map.put("magla, vjetrovito","\uf014");
		weather_map.put("magla,smrzava se","\uf014");
		weather_map.put("magla,smrzava se, jak vjetar","\uf014");
		weather_map.put("magla,smrzava se, olujni vjetar","\uf014");
		weather_map.put("mjestimična magla","\uf0b6");
		weather_map.put("olujni vjetar","\uf085");
		weather_map.put("pljusak","\uf008");
		weather_map.put("pljusak kiše","\uf008");
		weather_map.put("pljusak kiše, jak vjetar","\uf018");
		weather_map.put("pljusak kiše, vjetrovito","\uf018");
		weather_map.put("pljusak snijega","\uf0b5");
		weather_map.put("potpuno oblačno","\uf013");
		weather_map.put("potpuno oblačno, jak vjetar","\uf011");
		weather_map.put("potpuno oblačno, olujni vjetar","\uf012");
		weather_map.put("potpuno oblačno, vjetrovito","\uf012");
		weather_map.put("pretežno oblačno","\uf002");
		weather_map.put("pretežno oblačno, jak vjetar","\uf000");
		weather_map.put("pretežno oblačno, vjetrovito","\uf001");
		weather_map.put("pretežno vedro","\uf00c");
		weather_map.put("pretežno vedro, jak vjetar","\uf000");
		weather_map.put("pretežno vedro, olujni vjetar","\uf085");
		weather_map.put("pretežno vedro, vjetrovito","\uf085");
		weather_map.put("rosulja","\uf017");
		weather_map.put("rosulja i kiša","\uf017");
		weather_map.put("rosulja i kiša, jak vjetar","\uf017");
		weather_map.put("rosulja i kiša, vjetrovito","\uf017");
		weather_map.put("rosulja, jak vjetar","\uf017");
		weather_map.put("rosulja, vjetrovito","\uf017");
		weather_map.put("sijevanje u daljini","\uf016");
		weather_map.put("sijevanje u daljini, jak vjetar","\uf016");
		weather_map.put("sijevanje u daljini, vjetrovito","\uf016");
		weather_map.put("silovit pljusak kiše","\uf019");
		weather_map.put("silovit pljusak kiše, vjetrovito","\uf019");
		weather_map.put("slab pljusak kiše","\uf009");
		weather_map.put("slab pljusak kiše, jak vjetar","\uf007");
		weather_map.put("slab pljusak kiše, vjetrovito","\uf007");
		weather_map.put("slab pljusak susnježice","\uf0b5");
		weather_map.put("slab snijeg","\uf0b5");
		weather_map.put("slaba kiša","\uf01a");
		weather_map.put("slaba kiša poslije grmlj.","\uf01a");
		weather_map.put("slaba kiša, jak vjetar","\uf01a");
		weather_map.put("slaba kiša, vjetrovito","\uf01a");
		weather_map.put("slaba rosulja","\uf0b5");
		weather_map.put("slaba rosulja i kiša","\uf017");
		weather_map.put("slaba rosulja i kiša, jak vjetar","\uf007");
		weather_map.put("slaba rosulja i kiša, vjetrovito","\uf0b5");
		weather_map.put("slaba rosulja, jak vjetar","\uf007");
		weather_map.put("slaba rosulja, vjetrovito","\uf007");
		weather_map.put("slaba susnježica","\uf0b5");
		weather_map.put("sumaglica","\uf0b6");
		weather_map.put("sumaglica, jak vjetar","\uf014");
		weather_map.put("sumaglica, olujni vjetar","\uf014");
		weather_map.put("sumaglica, vjetrovito","\uf0b6");
		weather_map.put("umjeren snijeg","\uf0b5");
		weather_map.put("umjerena kiša","\uf019");
		weather_map.put("umjerena kiša, vjetrovito","\uf018");
		weather_map.put("umjerena rosulja","\uf0b5");
		weather_map.put("umjereno oblačno","\uf07d");
		weather_map.put("umjereno oblačno, jak vjetar","\uf001");
		weather_map.put("umjereno oblačno, olujni vjetar","\uf011");
		weather_map.put("umjereno oblačno, vjetrovito","\uf001");
		weather_map.put("vedro","\uf00d");
		weather_map.put("vedro, jak vjetar","\uf085");
		weather_map.put("vedro, vjetrovito","\uf0c4");
		weather_map.put("vjetrovito","\uf021");
		weather_map.put("zrnat snijeg","\uf01b");
	}
	/**
	 * Returns null for any phrase not in the table, including null input, because HashMap.get
	 * accepts a null key and none is stored.
	 */
	public static String getWeatherString(String string) {
		if (weather_map==null) {
			return null;
		}
		return weather_map.get(string);
	}
}

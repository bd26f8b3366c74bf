/*
 * Takes the parsed Croatia weather response and merges its town entries into the shared
 * WeatherData cache, logging the data or the error message under the "data" tag.
 */
package co.quarevio.hometv;

import android.util.Log;

import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.weather.Croatia;

class CroatiaWeatherHandler extends XMLResponseHandler<Croatia> {
	final WeatherUpdater updater;

	CroatiaWeatherHandler(WeatherUpdater updater, Class<Croatia> cls) {
		super(cls);
		this.updater = updater;
	}

	@Override
	public void onSuccessWithData(Croatia data) {
		Log.d("data", String.valueOf(data));
		// A null response or town list leaves the cached towns unchanged.
		if (data != null && data.towns != null) {
			WeatherData.updateList(data.towns);
		}
	}

	@Override
	public void onSuccessWithError(String message, int errorStatus) {
		Log.d("data", message);
	}
}

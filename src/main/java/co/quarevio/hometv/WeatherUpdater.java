package co.quarevio.hometv;

import co.quarevio.hometv.service.BackgroundService;

public class WeatherUpdater extends BackgroundService {
	@Override
	protected long getRepeatDelay() {
		// Repeats every 30 * 60 * 1000 = 1800000 ms.
		return 30 * 60 * 1000; //30min
	}

	// Held here: the HTTP library keeps only a weak reference to a response handler.
	private CroatiaWeatherHandler handler;

	@Override
	protected void run(boolean isDue) {
		co.quarevio.hometv.rest.SpectarRestClient.Weather.get(handler = new CroatiaWeatherHandler(this, co.quarevio.hometv.rest.xml.weather.Croatia.class));
	}
}

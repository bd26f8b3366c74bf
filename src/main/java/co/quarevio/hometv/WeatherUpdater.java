package co.quarevio.hometv;

import co.quarevio.hometv.service.BackgroundService;

public class WeatherUpdater extends BackgroundService {
	@Override
	protected long getRepeatDelay() {
		// Repeats every 30 * 60 * 1000 = 1800000 ms.
		return 30 * 60 * 1000; //30min
	}

	@Override
	protected void run(boolean isDue) {
	}
}

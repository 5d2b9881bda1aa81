/*
 * Parses a fixed JSON reply with SinaWeatherData directly, with no server involved, and checks the
 * status code and the city count.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalveno.appbase.prj.weather.model.SinaWeatherData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The weather data model parses a sample reply (no protocol exists for it). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class WeatherModelTest {
	/**
	 * Two cities: the first has two days of values, and the second has an empty day array, which
	 * still counts as a city.
	 */
	private static final String SAMPLE = "{\"status\":{\"code\":\"0\"},\"data\":{\"city\":["
			+ "{\"info\":{\"name\":\"青岛\"},\"days\":{\"day\":["
			+ "{\"s1\":\"晴\",\"s2\":\"多云\",\"f1\":\"qing\",\"f2\":\"duoyun\",\"t1\":\"12\",\"t2\":\"3\","
			+ "\"p1\":\"3-4\",\"p2\":\"<3\",\"d1\":\"北风\",\"d2\":\"西北风\"},"
			+ "{\"s1\":\"小雨\",\"s2\":\"阴\",\"f1\":\"xiaoyu\",\"f2\":\"yin\",\"t1\":\"9\",\"t2\":\"2\","
			+ "\"p1\":\"4-5\",\"p2\":\"3-4\",\"d1\":\"东风\",\"d2\":\"东风\"}]}},"
			+ "{\"info\":{\"name\":\"济南\"},\"days\":{\"day\":[]}}]}}";

	@Test
	public void parsesSample() throws Exception {
		SinaWeatherData data = new SinaWeatherData();
		assertTrue(data.parseJson(new JSONObject(SAMPLE)));
		// statusCode keeps the text "0" from status.code and is compared as a string.
		assertEquals("0", data.statusCode);
		assertEquals(2, data.cities.size());
	}
}

package in.my365.util;

import android.app.Activity;

import in.my365.My365Application;
import in.my365.network.ApiCallback;
import in.my365.network.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches the filter list (api/filter) and stores what PostActivity.loadFilters reads:
 * filter/useFilterID.dat (the ids in order) and filter/filterID_&lt;id&gt;.dat (the filter with
 * its id as a String), and downloads the texture and mask images that the definitions name, from
 * &lt;baseUrl&gt;filter/&lt;name&gt; into the filter folder. Once saved, pref savedFilter is set, which
 * the camera item waits for.
 */
public final class FilterManager {

	private final Activity activity;

	public FilterManager(Activity activity) {
		this.activity = activity;
		fetchFilters();
	}

	public void fetchFilters() {
		new ApiClient(activity, AppConfig.baseUrl).getFilters(new ApiCallback() {
			@Override
			public void onResponse(HashMap json) {
				if (ApiClient.hasError(json) || !(ApiClient.getResponse(json) instanceof List)) {
					return;
				}
				final List filters = (List) ApiClient.getResponse(json);
				new Thread(new Runnable() {
					@Override
					public void run() {
						save(filters);
					}
				}).start();
			}
		});
	}

	private static void save(List filters) {
		try {
			ArrayList<String> ids = new ArrayList<String>();
			for (Object item : filters) {
				HashMap filter = (HashMap) item;
				String id = String.valueOf(filter.get("id"));
				filter.put("id", id);
				for (Object def : (List) filter.get("definition")) {
					HashMap definition = (HashMap) def;
					if ("texture".equalsIgnoreCase(String.valueOf(definition.get("filter")))) {
						download(String.valueOf(definition.get("params")));
					}
					if (definition.get("mask") != null) {
						download(definition.get("mask").toString());
					}
				}
				write(AppStorage.getFile("filter", "filterID_" + id + ".dat"), filter);
				ids.add(id);
			}
			write(AppStorage.getFile("filter", "useFilterID.dat"), ids);
			My365Application.prefStore.putBoolean("savedFilter", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void write(File file, Object value) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try {
			out.writeObject(value);
		} finally {
			out.close();
		}
	}

	/** A file that cannot be fetched is left out; Filter then does without it. */
	private static void download(String name) {
		File file = AppStorage.getFile("filter", name);
		if (file.exists()) {
			return;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.baseUrl + "filter/" + name).openConnection();
			InputStream in = connection.getInputStream();
			File part = new File(file.getPath() + ".part");
			FileOutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
				connection.disconnect();
			}
			part.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

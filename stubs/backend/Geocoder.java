/*
 * Stand-in for the Baidu reverse geocoder (api.map.baidu.com/geocoder, which can't be had here;
 * stubs/hosts points the name at this machine). From "location=lat,lng" it answers the nearest of
 * the seed's places (kind "place": name, business, location) in the form a/group/LocationProvider
 * reads: {"status":"OK","result":{"formatted_address":name,"business":business}}, "result" last.
 */
package backend;

import com.google.gson.JsonObject;

import static backend.Api.o;

final class Geocoder {

	private Geocoder() {
	}

	static JsonObject answer(Store st, BackendServer.Req r) {
		double[] here = Api.latLng(r.s("location"));
		JsonObject near = null;
		double best = Double.MAX_VALUE;
		for (JsonObject p : st.all("place")) {
			double d = here == null ? best : Api.distance(here, Api.latLng(Store.str(p, "location")));
			if (d < best) {
				best = d;
				near = p;
			}
		}
		if (near == null) return o("status", "INVALID_PARAMETERS");
		return o("status", "OK", "result", o("formatted_address", Store.str(near, "name"), "business", Store.str(near, "business")));
	}
}

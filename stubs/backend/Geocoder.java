/*
 * Stand-in for the Baidu reverse geocoder (api.map.baidu.com/geocoder, which can't be had here;
 * stubs/hosts points the name at this machine). From "location=lat,lng" it answers the nearest of
 * the seed's places (kind "place": name, business, location) within NEAR metres in the form
 * a/group/LocationProvider reads: {"status":"OK","result":{"formatted_address":name,"business":business}},
 * "result" last. Where no place is that near (open sea, or no fix: 4.9E-324,4.9E-324) both are
 * empty, as a reverse geocoder answers a point with no address.
 */
package backend;

import com.google.gson.JsonObject;

import static backend.Api.o;

final class Geocoder {

	/** How far a place's name reaches: a city's size. */
	static final double NEAR = 50000;

	private Geocoder() {
	}

	static JsonObject answer(Store st, BackendServer.Req r) {
		double[] here = Api.latLng(r.s("location"));
		if (here == null) return o("status", "INVALID_PARAMETERS");
		JsonObject near = null;
		double best = NEAR;
		for (JsonObject p : st.all("place")) {
			double d = Api.distance(here, Api.latLng(Store.str(p, "location")));
			if (d < best) {
				best = d;
				near = p;
			}
		}
		return o("status", "OK", "result", o("formatted_address", Store.str(near, "name"), "business", Store.str(near, "business")));
	}
}

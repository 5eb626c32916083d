/*
 * Keeps process-wide, in-memory copies of several API responses, each paired with a private
 * timestamp that its setter stamps on every assignment. Callers ask the matching shouldRefresh
 * function before fetching. The home, movie, series and favourite checks return true when the
 * value or its stamp is null, or when the stamp is at least TIME_OUT_MS old, and false otherwise.
 * Each clear function drops both the value and its stamp, and clearAll runs four of them in
 * sequence.
 */
package com.misazo.activity.cache

import com.misazo.activity.api.model.FavoriteElement
import com.misazo.activity.api.model.GenresResponse
import com.misazo.activity.api.model.HomeResponse
import java.util.Date
import timber.log.Timber

object DataCache {

  val TAG = "DataCache";

  /**
   * Five minutes in milliseconds: 5 * 60 * 1000 = 300,000. Because the checks use >=, a value
   * stamped at time t is still fresh at t + 299,999 and stale from t + 300,000.
   */
  const val TIME_OUT_MS = 5 * 60 * 1000L;

  /**
   * Every assignment, including null, replaces the stamp with the current time, so the age counts
   * from the last write rather than the first.
   */
  var homeResponse: HomeResponse? = null
    set(value) {
      field = value;
      homeResponseTimeStamp = Date();
    }


  /**
   * Returns true when either field is null, so an empty cache always triggers a fetch; otherwise
   * the result depends only on the stamp's age.
   */
  fun shouldRefreshHome(): Boolean {
    if (homeResponseTimeStamp != null && homeResponse != null && homeResponseTimeStamp?.time != null) {
      val result = (Date().time - homeResponseTimeStamp!!.time) >= TIME_OUT_MS;
      Timber.d("should refresh home : $result");
      return result;
    } else {
      Timber.d("home cache is empty, refreshing");
      return true;
    }
  }

  private var homeResponseTimeStamp: Date? = null;


  /**
   * The stamp is nulled after the value because the setter has just stamped a fresh time, and this
   * second line undoes that.
   */
  fun clearHomeResponse() {
    Timber.d("Clearing home response ");
    homeResponse = null;
    homeResponseTimeStamp = null;
  }

  var favList: List<FavoriteElement>? = null
    set(value) {
      field = value;
      favListTimeStamp = Date();
    };

  fun shouldRefreshFavList(): Boolean {
    if (favList != null && favListTimeStamp != null && favListTimeStamp?.time != null) {
      val result = (Date().time - favListTimeStamp!!.time) >= TIME_OUT_MS;
      Timber.d("should refresh fav list : $result");
      return result;
    } else {
      Timber.d("fav list is null ,refreshing ");
      return true;
    }
  }

  private var favListTimeStamp: Date? = null;

  fun clearFavList() {
    Timber.d("Clearing fav list ");
    favList = null;
    favListTimeStamp = null;
  }


  var homeMovieResponse: HomeResponse? = null
    set(value) {
      field = value;
      homeMovieResponseTimeStamp = Date();
    }


  fun shouldRefreshHomeMovieResponse(): Boolean {
    if (homeMovieResponse != null && homeMovieResponseTimeStamp != null && homeMovieResponseTimeStamp?.time != null) {
      val result = Date().time - homeMovieResponseTimeStamp!!.time >= TIME_OUT_MS;
      Timber.d("should refresh home movie : $result");
      return result;
    } else {
      Timber.d("Home movie is null, refreshing");
      return true;
    }
  }

  private var homeMovieResponseTimeStamp: Date? = null;

  fun clearHomeMovieResponse() {
    Timber.d("Clearing home movie ");
    homeMovieResponse = null;
    homeMovieResponseTimeStamp = null;
  }


  var homeSeriesResponse: HomeResponse? = null
    set(value) {
      field = value;
      homeSeriesResponseTimeStamp = Date();
    }

  fun shouldRefreshHomeSeriesResponse(): Boolean {
    if (homeSeriesResponse != null && homeSeriesResponseTimeStamp != null && homeSeriesResponseTimeStamp?.time != null) {
      val result = (Date().time - homeSeriesResponseTimeStamp!!.time) >= TIME_OUT_MS;
      Timber.d("Should refresh home series : $result");
      return result;
    } else {
      Timber.d("Home series is null ,refreshing");
      return true;
    }

  }

  private var homeSeriesResponseTimeStamp: Date? = null;

  fun clearHomeSeries() {
    Timber.d("Clearing home series");
    homeSeriesResponse = null;
    homeSeriesResponseTimeStamp = null;
  }

  var movieGenreResponse: GenresResponse? = null
    set(value) {
      field = value;
      movieGenreResponseTimeStamp = Date();
    }

  private var movieGenreResponseTimeStamp: Date? = null;
  /**
   * Plain property with no custom setter, so writing it leaves seriesGenreResponseTimeStamp
   * unchanged.
   */
  var seriesGenreResponse: GenresResponse? = null;
  private var seriesGenreResponseTimeStamp: Date? = null;

  /**
   * This check has no age limit. Once the genre response and its stamp are set, it returns false
   * until they are reset, and clearAll does not reset them.
   */
  fun shouldRefreshMovieGenreResposne(): Boolean {
    if (movieGenreResponse != null && movieGenreResponseTimeStamp != null && movieGenreResponseTimeStamp?.time != null) {
      return false;
    } else {
      Timber.d("Movie genre is null, refreshing");
      return true;
    }
  }

  /**
   * Covers the home, movie, series and favourite entries; both genre entries keep their values and
   * stamps.
   */
  fun clearAll() {
    Timber.d("Clearing all cache");
    clearHomeSeries();
    clearHomeMovieResponse();
    clearHomeResponse();
    clearFavList();
  }
} // end data cache

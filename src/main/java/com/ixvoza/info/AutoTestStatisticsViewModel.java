/*
 * Loads automatic speed test results, keeps those inside the current time range, groups them by
 * calendar day and publishes three LiveData streams: a summary made of the test count and 30-day
 * data usage, the per-day ratings, and the detail for one chosen day. loadTests starts the flow.
 * Its callback filters and groups the results, stores the day map in testsByDay and publishes the
 * daily ratings, while a separate usage request posts the summary when it completes. selectDay
 * reads testsByDay, so it needs a finished load first. Both the day ratings and the detail come
 * from aggregateTests, which averages download and upload rates and ranks the result.
 */
package com.ixvoza.info;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;
import com.ixvoza.speedtest.FeedbackRanker;
import com.ixvoza.speedtest.SpeedTestFeedback;

import app.content.SpeedTestConverters;
import app.content.Statistics;

import app.data.LocationServiceHolder;

import java.time.LocalDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import app.results.TestResult;

import time.TimeRange;

import app.usage2.DataUsage;
import app.usage2.IxneBexRequests;

import app.support.Average;
import app.support.UsageFormatter;

public final class AutoTestStatisticsViewModel extends AndroidViewModel {
   /**
    * The Mutable fields are written only inside this class; fragments observe the read-only
    * LiveData views built from them in the constructor.
    */
   private final MutableLiveData summaryData;
   private final MutableLiveData dailyTestsData;
   private final MutableLiveData detailData;
   private final LiveData summaryLiveData;
   private final LiveData dailyLiveData;
   private final LiveData detailLiveData;
   /**
    * Stays null until onTestsLoaded runs; selectDay calls get on it directly, so it must not be
    * called before a load completes.
    */
   private Map testsByDay;
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
   public static final int $stable;

   public AutoTestStatisticsViewModel(Application application) {
      super(application);
      this.summaryData = new MutableLiveData();
      this.dailyTestsData = new MutableLiveData();
      this.detailData = new MutableLiveData();
      this.summaryLiveData = this.summaryData;
      this.dailyLiveData = this.dailyTestsData;
      this.detailLiveData = this.detailData;
   }

   public final LiveData getDetailLiveData() {
      return this.detailLiveData;
   }

   public final LiveData getDailyLiveData() {
      return this.dailyLiveData;
   }

   public final LiveData getSummaryLiveData() {
      return this.summaryLiveData;
   }

   private static final void onTestsLoaded(AutoTestStatisticsViewModel viewModel, List entries) {
      // Tests older than the start of the current range are dropped; a timestamp exactly at the
      // start is kept.
      long minTimestamp = TimeRange.Companion.current().startMillis();
      List testsInTimeRange = new ArrayList();
      for (Object entry : entries) {
         if (((TestResult)entry).getTimestamp() >= minTimestamp) {
            testsInTimeRange.add(entry);
         }
      }

      // The callback captures the filtered list, so the summary count equals the number of tests
      // in range, e.g. 12 of 40 loaded entries.
      IxneBexRequests.companion.getInstance().requestAutomaticSpeedTestUsagePast30Days(dataUsage -> onDataUsageReady(viewModel, testsInTimeRange, dataUsage));
      // LinkedHashMap keeps the days in the order they are first met in the list.
      Map testsByDay = new LinkedHashMap();
      Iterator iterator = testsInTimeRange.iterator();

      while(iterator.hasNext()) {
         Object element = iterator.next();
         TestResult test = (TestResult)element;
         LocalDate day = SpeedTestConverters.instance.toLocalDate2(test);
         Object tests = testsByDay.get(day);
         // First test of a day creates its list; three tests on two days give two keys, with lists
         // of two and one.
         if (tests == null) {
            tests = new ArrayList();
            testsByDay.put(day, tests);
         }

         ((List)tests).add(element);
      }

      // Stored before the daily ratings are published, so a selectDay triggered by them finds the
      // map.
      viewModel.testsByDay = testsByDay;
      viewModel.dailyTestsData.setValue(Companion.buildFeedback(testsByDay));
   }

   private static final void onDataUsageReady(AutoTestStatisticsViewModel viewModel, List testsInTimeRange, DataUsage dataUsage) {
      MutableLiveData summaryData = viewModel.summaryData;
      int size = testsInTimeRange.size();
      String usage = UsageFormatter.formatDataVolume(dataUsage.getUsageBytes());
      // postValue lets the usage callback publish from any thread.
      summaryData.postValue(new Statistics(size, usage));
   }

   public final void selectDay(LocalDate day) {
      Map testsByDay = this.testsByDay;
      // Days that are not in the map leave the current detail unchanged.
      List tests = (List)testsByDay.get(day);
      if (tests != null) {
         // Network type and location come from the first test of the day only, while the feedback
         // averages all of that day's tests.
         TestResult referenceTest = (TestResult)CollectionsKt.first(tests);
         SpeedTestFeedback feedbackData = Companion.aggregateTests(tests);
         AutoTestDay.NetworkType networkType = AutoTestDay.NetworkType.Companion.fromCode(referenceTest.getNetworkCode());
         LatLng location = SpeedTestConverters.instance.toLatLng(referenceTest);
         this.detailData.setValue(new AutoTestDay(feedbackData, networkType, location));
      }

   }

   public final void loadTests() {
      LocationServiceHolder.getInstance().fetchTests(true, entries -> onTestsLoaded(this, entries));
   }

   static {
      $stable = 8;
   }

   public static final class Companion {
      public final SpeedTestFeedback aggregateTests(List tests) {
         if (tests.isEmpty()) {
            // An empty list yields the default feedback instead of averaging nothing.
            return SpeedTestFeedback.Companion.createDefault();
         } else {
            Average downloadAverage = new Average();
            Average uploadAverage = new Average();
            Iterator iterator = tests.iterator();

            while(iterator.hasNext()) {
               TestResult test = (TestResult)iterator.next();
               downloadAverage.add(test.getDownloadRate());
               uploadAverage.add(test.getUploadRate());
            }

            // Math.rint rounds half to even: an average of 12.5 becomes 12, and 13.5 becomes 14.
            int downloadRate = (int)Math.rint(downloadAverage.getAverage());
            int uploadRate = (int)Math.rint(uploadAverage.getAverage());
            return FeedbackRanker.INSTANCE.buildFeedback(downloadRate, uploadRate);
         }
      }

      public final DailyRatingsFeedback buildFeedback(Map testsByDay) {
         if (testsByDay.isEmpty()) {
            // No days means an empty ratings map rather than an error.
            return DailyRatingsFeedback.Companion.empty();
         } else {
            Map dailyRatings = new HashMap();
            Iterator iterator = testsByDay.entrySet().iterator();

            while(iterator.hasNext()) {
               Map.Entry entry = (Map.Entry)iterator.next();
               LocalDate day = (LocalDate)entry.getKey();
               SpeedTestFeedback overallFeedback = this.aggregateTests((List)entry.getValue());
               // Each day is rated by the lowest result of its aggregated feedback.
               dailyRatings.put(day, SpeedTestConverters.instance.getLowestResult(overallFeedback));
            }

            return new DailyRatingsFeedback(dailyRatings);
         }
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}

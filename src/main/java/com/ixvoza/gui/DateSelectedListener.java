/*
 * A callback that receives a single chosen calendar day, passed as a LocalDate.
 */
package com.ixvoza.gui;

import java.time.LocalDate;

public interface DateSelectedListener {
  void onDateSelected(LocalDate localDate);
}

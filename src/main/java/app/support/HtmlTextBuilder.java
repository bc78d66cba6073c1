/*
 * Accumulates HTML from string resources in call order; each append returns the builder for
 * chaining, and build returns everything added so far.
 */
package app.support;

import android.content.Context;

public class HtmlTextBuilder {

   private StringBuilder html = new StringBuilder();
   private Context context;

   public HtmlTextBuilder(Context context) {
      this.context = context;
   }

   private HtmlTextBuilder appendResource(int resourceId, boolean bold, boolean link) {
      // Bold takes precedence over link. Bold and link entries end with one line break and plain
      // text with two, so appendBold(a).appendText(b) gives "<b>A</b><br>B<br><br>".
      if (bold) {
         html.append("<b>").append(getResourceString(resourceId)).append("</b><br>");
      } else if (link) {
         // The resolved string serves as both the link target and the visible text.
         html.append("<a href=\"").append(getResourceString(resourceId)).append("\">").append(getResourceString(resourceId)).append("</a><br>");
      } else {
         html.append(getResourceString(resourceId)).append("<br><br>");
      }
      return this;
   }

   private String getResourceString(int resourceId) {
      return context.getString(resourceId);
   }

   public HtmlTextBuilder appendText(int resourceId) {
      appendResource(resourceId, false, false);
      return this;
   }

   public HtmlTextBuilder appendBold(int resourceId) {
      appendResource(resourceId, true, false);
      return this;
   }

   public HtmlTextBuilder appendLink(int resourceId) {
      appendResource(resourceId, false, true);
      return this;
   }

   public String build() {
      return html.toString();
   }
}

package app.accessibility;

import android.view.inputmethod.EditorInfo;

public final class EditorInfoUtils
{

   /**
    * Passes the text around the cursor to the editor info, as a sub text starting at offset 0.
    *
    * @param editorInfo The {@link EditorInfo} to affect
    * @param initialSurroundingText Initial surrounding text
    */
   public static void setInitialSurroundingText(EditorInfo editorInfo, CharSequence initialSurroundingText)
   {
      // Offset 0 means the text starts at the beginning of the field, so the selection in
      // editorInfo indexes into it directly.
      editorInfo.setInitialSurroundingSubText(initialSurroundingText, 0);
   }

}

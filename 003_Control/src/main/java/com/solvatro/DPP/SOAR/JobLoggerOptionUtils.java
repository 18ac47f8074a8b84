/*
 * Reads the job logger settings of a command line: the progress types (job, page, interpret,
 * render, output) and the detail level (rip, job, page, pagebuffer), as words in any case, in the
 * order of the RIPInterface ProgressType and JobLogger DetailLevel values.
 */
package com.solvatro.DPP.SOAR;

import com.solvatro.DPP.SOAR.JobLogger.DetailLevel;
import com.solvatro.DPP.SOAR.RIPInterface.ProgressType;
import com.solvatro.util.AbstractOptions;
import com.solvatro.util.BadOptionException;

import java.util.Set;

/**
 * Option parsing for the job logger.
 */
public final class JobLoggerOptionUtils {

   private static final String[] PROGRESS_TYPES = {
      "job", "page", "interpret", "render", "output"
   };

   private static final String[] DETAIL_LEVELS = {
      "rip", "job", "page", "pagebuffer"
   };

   private JobLoggerOptionUtils() {
   }

   /**
    * Adds the progress types that follow the option at index, up to the next option.
    * @return the number of words used, the option included.
    */
   public static int processProgressTypes(String[] args, int nArgs, int index, Set into,
                                          AbstractOptions options)
   throws BadOptionException {
      int i = index + 1;
      for (; i < nArgs && !options.isPrefixedOption(args[i]); i++) {
         into.add(ProgressType.from_int(indexOf(PROGRESS_TYPES, args[i], args[index], "Bad progress type")));
      }
      if (index + 1 == i) {
         throw new BadOptionException(args[index], "missing progress type");
      }
      return i - index;
   }

   public static DetailLevel parseDetailLevel(String optionName, String value)
   throws BadOptionException {
      return DetailLevel.from_int(indexOf(DETAIL_LEVELS, value, optionName, "Bad detail level"));
   }

   private static int indexOf(String[] words, String word, String optionName, String error)
   throws BadOptionException {
      for (int i = 0; i < words.length; i++) {
         if (words[i].equalsIgnoreCase(word)) {
            return i;
         }
      }
      throw new BadOptionException(optionName, error, word);
   }
}

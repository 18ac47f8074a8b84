/*
 * Stand-in for the SOAR core-services parts, which are not in this project. Each part class that
 * the control tool's CoreComponent names is a thin subclass of this one, so DynamicLoader runs
 * the coreconfig the control tool writes: the part logs its name and arguments, becomes ready and
 * finishes, starting nothing.
 */
package com.solvatro.DPP.SOAR.CoreServices;

import com.solvatro.HQNlogger;
import com.solvatro.application.PartDefault;

import java.util.Arrays;
import java.util.Collections;

/** CoreServicePart: a core-services part that only logs its arguments.
 */
public abstract class CoreServicePart extends PartDefault {

   protected CoreServicePart(String name) {
      super(Collections.EMPTY_LIST, name);
   }

   protected boolean do_initialise() {
      return true;
   }

   /**
    * Logs the arguments from the part's arguments file, then reports ready and returns.
    */
   protected void do_runPart() {
      HQNlogger.log(getName(), HQNlogger.HQN_ALARM_LEVEL_INFO,
                    "stand-in started with arguments " + Arrays.asList(getArguments()));
      setStateReady();
   }

   protected void do_interrupt() {
   }

   protected void do_shutdown() {
   }
}

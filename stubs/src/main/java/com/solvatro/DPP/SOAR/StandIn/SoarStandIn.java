/*
 * A stand-in for SOAR, which is not part of this project. It runs a transient name service on this
 * machine and binds, under the names ComponentLocator looks up, the parts of SOAR that the control
 * tool talks to: the application's RemoteControl, the JobLogServer with its JobLogRoot, the
 * RoamServer and a persistent RIP; a RIP that has stopped stays bound at SOAR/RIP/stopped. Each
 * prints what it is asked. Arguments: [-port n] [-noWebUI] [-rip instance] [-roam id]...
 * The port defaults to the control tool's setting (com.solvatro.DPP.CORBA.nameServicePort, else
 * 12809) and the RIP instance to 0. The RoamServer knows the roam ids given; close ends a roam,
 * abort leaves it open. Asked to shut down, the stand-in ends.
 */
package com.solvatro.DPP.SOAR.StandIn;

import com.solvatro.CORBA.HqnAttributes.UnknownNames_1;
import com.solvatro.CORBA.HqnSystem.ServerModulePOA;
import com.solvatro.DPP.CORBA.DPPConfig;
import com.solvatro.DPP.SOAR.ComponentLocator;
import com.solvatro.DPP.SOAR.Control.RemoteControlPOA;
import com.solvatro.DPP.SOAR.Control.RemoteControlPackage.NoWebUI_1;
import com.solvatro.DPP.SOAR.JobLogger.DetailLevelHelper;
import com.solvatro.DPP.SOAR.JobLogger.JobLogRoot;
import com.solvatro.DPP.SOAR.JobLogger.JobLogRootPOA;
import com.solvatro.DPP.SOAR.JobLogger.JobLogServerPOA;
import com.solvatro.DPP.SOAR.RIPInterface.ProgressType;
import com.solvatro.DPP.SOAR.RoamInterface.RoamServerPOA;
import com.solvatro.DPP.SOAR.RoamInterface.UnknownRoamID_1;
import com.solvatro.util.ClosedHashSet;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;

import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CosLifeCycle.NVP;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosTransactions.Coordinator;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Stand-in SOAR: name service and servers in one process.
 */
public final class SoarStandIn {

   private static ORB _orb;

   private SoarStandIn() {
   }

   public static void main(String[] args) throws Exception {
      int port = DPPConfig.getNameServicePort();
      boolean webUI = true;
      int rip = 0;
      ClosedHashSet roamIDs = new ClosedHashSet();
      for (int i = 0; i < args.length; i++) {
         if ("-noWebUI".equals(args[i])) {
            webUI = false;
         } else if ("-port".equals(args[i]) && i + 1 < args.length) {
            port = Integer.parseInt(args[++i]);
         } else if ("-rip".equals(args[i]) && i + 1 < args.length) {
            rip = Integer.parseInt(args[++i]);
         } else if ("-roam".equals(args[i]) && i + 1 < args.length) {
            roamIDs.add(Integer.valueOf(args[++i]));
         } else {
            System.err.println("Usage: SoarStandIn [-port n] [-noWebUI] [-rip instance] [-roam id]...");
            System.exit(1);
         }
      }

      // The ORB's management library fails on the ORB classes under Java 17 without this.
      System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
      Properties props = new Properties();
      props.put("com.sun.corba.ee.POA.ORBPersistentServerPort", String.valueOf(port));
      props.put("com.sun.corba.ee.ORBServerHost", DPPConfig.DEF_NAME_SERVICE_HOST);
      _orb = ORB.init(new String[0], props);
      // The ORB's own transient name service.
      new TransientNameService((com.sun.corba.ee.spi.orb.ORB) _orb);
      POA poa = POAHelper.narrow(_orb.resolve_initial_references("RootPOA"));
      poa.the_POAManager().activate();

      NamingContextExt root = NamingContextExtHelper.narrow(_orb.resolve_initial_references("NameService"));
      bind(root, ComponentLocator.getSOARName("Control", "RemoteControl"),
           new RemoteControl(webUI)._this(_orb));
      bind(root, ComponentLocator.getSOARName("JobLogger", "JobLogServer"), new JobLogServer()._this(_orb));
      bind(root, ComponentLocator.getSOARName("Roam", "RoamServer"), new RoamServer(roamIDs)._this(_orb));
      bind(root, ComponentLocator.getRIPName(rip), new RIP()._this(_orb));
      // A RIP that has stopped: still bound, but its object is gone.
      org.omg.CORBA.Object stopped = new RIP()._this(_orb);
      poa.deactivate_object(poa.reference_to_id(stopped));
      bind(root, ComponentLocator.getSOARName("RIP", "stopped"), stopped);

      System.out.println("SOAR stand-in ready, name service on port " + port
                         + (webUI ? "" : ", no Web UI") + ", roam ids " + roamIDs);
      _orb.run();
      System.out.println("SOAR stand-in has shut down");
      System.exit(0);
   }

   /**
    * Binds the object under the name, making the naming contexts on the way.
    */
   private static void bind(NamingContextExt root, NameComponent[] name, org.omg.CORBA.Object object)
   throws Exception {
      NamingContext context = root;
      for (int i = 0; i < name.length - 1; i++) {
         NameComponent[] step = { name[i] };
         try {
            context = context.bind_new_context(step);
         } catch (AlreadyBound e) {
            context = NamingContextHelper.narrow(context.resolve(step));
         }
      }
      context.rebind(new NameComponent[] { name[name.length - 1] }, object);
      System.out.println("Bound " + root.to_string(name));
   }

   private static final class RemoteControl extends RemoteControlPOA {
      private final boolean _webUI;

      RemoteControl(boolean webUI) {
         _webUI = webUI;
      }

      /**
       * Starts no browser: records the request, or refuses it without a Web UI.
       */
      public void start_web_browser_1() throws NoWebUI_1 {
         System.out.println("RemoteControl.start_web_browser_1" + (_webUI ? "" : ": no Web UI"));
         if (!_webUI) {
            throw new NoWebUI_1();
         }
      }

      public void shut_down_1() {
         System.out.println("RemoteControl.shut_down_1");
         _orb.shutdown(false);
      }
   }

   private static final class JobLogServer extends JobLogServerPOA {
      private final JobLogRoot _root = new JobLogRootServant()._this(_orb);

      public JobLogRoot job_log_root_1() {
         return _root;
      }
   }

   private static final class JobLogRootServant extends JobLogRootPOA {
      public void set_progress_level_4(ProgressType[] types) {
         StringBuffer values = new StringBuffer();
         for (int i = 0; i < types.length; i++) {
            values.append(' ').append(types[i].value());
         }
         System.out.println("JobLogRoot.set_progress_level_4" + values);
      }

      /**
       * Knows the one attribute detail_level_3, a DetailLevel.
       */
      public void t_set_some_attributes_1(Coordinator coordinator, NVP[] attributes) throws UnknownNames_1 {
         for (int i = 0; i < attributes.length; i++) {
            if (!"detail_level_3".equals(attributes[i].name)) {
               throw new UnknownNames_1(new String[] { attributes[i].name });
            }
            System.out.println("JobLogRoot.t_set_some_attributes_1 " + attributes[i].name + "="
                               + DetailLevelHelper.extract(attributes[i].value).value());
         }
      }
   }

   private static final class RoamServer extends RoamServerPOA {
      private final ClosedHashSet _roamIDs;

      RoamServer(ClosedHashSet roamIDs) {
         _roamIDs = roamIDs;
      }

      public synchronized void close_roam_1(int id) throws UnknownRoamID_1 {
         check("RoamServer.close_roam_1 ", id);
         _roamIDs.remove(Integer.valueOf(id));
      }

      public synchronized void abort_roam_8(int id) throws UnknownRoamID_1 {
         check("RoamServer.abort_roam_8 ", id);
      }

      private void check(String call, int id) throws UnknownRoamID_1 {
         boolean known = _roamIDs.contains(Integer.valueOf(id));
         System.out.println(call + id + (known ? "" : ": unknown roam id"));
         if (!known) {
            throw new UnknownRoamID_1(id);
         }
      }
   }

   /**
    * A persistent RIP, as far as the name service and a ping go.
    */
   private static final class RIP extends ServerModulePOA {
   }
}

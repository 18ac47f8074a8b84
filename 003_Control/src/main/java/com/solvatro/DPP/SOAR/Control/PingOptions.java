/*
 * Checks whether one named component answers. Exactly one of rip, soar or name turns its arguments
 * into a naming-service name stored in _name, and overallPostProcess rejects a command line that
 * set none. execute shows that name in string form through the root NamingContextExt, then looks
 * it up with ComponentLocator, passing _isLocal from local or remote. Each kind of lookup failure
 * becomes an OperationFailedException with its own message.
 */
package com.solvatro.DPP.SOAR.Control;

import com.solvatro.CORBA.HqnNaming.NamingUtils;
import com.solvatro.DPP.SOAR.ComponentLocator;
import com.solvatro.util.BadOptionException;
import com.solvatro.util.OperationFailedException;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.SystemException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 *  Options for pinging a SOAR component.
 */
public class PingOptions extends ControlOptions {
    // values set by processors
    private NameComponent[] _name;
    /**
     * Records whether a target has been set. PingTargetProcessor uses it to refuse a second
     * target, and overallPostProcess uses it to require one.
     */
    private final Settable _nameSetFlag = new SetFlag();
    private boolean _isLocal;
    private final Settable _localSetFlag = new SetFlag();
    
    // other
    
    protected void addProcessors(ProcessorMap map) {
        super.addProcessors(map);
        map.setUnprefixed("rip", new RIPInstanceProcessor());
        map.setUnprefixed("soar", new SOARProcessor());
        map.setUnprefixed("name", new NameProcessor());
        map.setUnprefixed("local", new LocalProcessor(true));
        map.setUnprefixed("remote", new LocalProcessor(false));
    }

    protected void overallPostProcess() throws BadOptionException {
        super.overallPostProcess();
        if (_nameSetFlag.isUnset()) {
            throw new BadOptionException("No ping target supplied");
        }
    }

    protected String getDescriptionOrNull() {
        return "Tests whether a given SOAR component is responding.";
    }

    // inner classes
    class LocalProcessor extends FlagProcessor {
        LocalProcessor(boolean polarity) {
            super(DEFAULTED, polarity, _localSetFlag);
        }
        protected void setFlag(boolean v) { _isLocal = v; }
        protected boolean getDefault() { return false; }
        public String helpExplain() {
            return (_polarity ? "Target must be on local machine"
                    : "Target can be on any machine whose name service can be found");
        }
    }

    /**
     * Base for the three target options. process rejects a second target before reading any
     * argument, then hands over to processTarget, whose return value is the number of arguments
     * used, the option itself included.
     */
    abstract class PingTargetProcessor implements OptionProcessor {
        public final int process(String[] args,
                                 int lim, int pos) throws BadOptionException {
            if (!_nameSetFlag.isUnset()) {
                throw new BadOptionException(args[pos], "More than one Ping target set");
            }
            return processTarget(args, lim, pos);
        }
        /**
         * Storing the name and marking the flag in one step keeps _name non-null whenever the flag
         * is set, which execute depends on after overallPostProcess.
         */
        protected final void setName(NameComponent[] name) {
            _name = name;
            _nameSetFlag.noteSet();
        }
        protected abstract int processTarget(String[] args,
                                             int lim, int pos) throws BadOptionException;
        public final String helpRequired() {
            return "Exactly one target required";
        }
        /**
         * Nothing to do per option; the requirement for a target is checked in overallPostProcess.
         */
        public final void postProcess(String prefix) {}
        public final boolean isDeprecated() {
            return false;
        }
    }
    
    class RIPInstanceProcessor extends PingTargetProcessor {
        protected int processTarget(String[] args,
                                    int lim,
                                    int pos) throws BadOptionException {
            // lim bounds the usable arguments, so the instance must sit at pos + 1 below lim.
            // Example: args {rip, 3} with pos 0 and lim 2 passes, reads 3, and uses 2 arguments.
            if (lim <= 1 + pos) {
                throw new BadOptionException(args[pos], "Missing instance number");
            }
            int inst;
            try {
                inst = Integer.parseInt(args[1 + pos]);
            } catch (NumberFormatException e) {
                throw new BadOptionException(args[pos], "Bad number", args[1 + pos]);
            }
            // Only negative numbers are rejected; instance 0 is accepted.
            if (0 > inst) {
                throw new BadOptionException("Bad RIP instance number: " + inst);
            }
            setName(ComponentLocator.getRIPName(inst));
            return 2;
        }
        public String helpExplain() { return "Ping a persistent RIP"; }
        public String helpArgs() { return "integer RIP instance"; }
    }

    class SOARProcessor extends PingTargetProcessor {
        protected int processTarget(String[] args,
                                    int lim,
                                    int pos) throws BadOptionException {
            // Needs a module name and then an interface name after the option. With pos 0, lim
            // must be at least 3, and 3 arguments are used.
            if (lim <= 2 + pos) {
                throw new BadOptionException(args[pos], "Missing module or interface");
            }
            setName(ComponentLocator.getSOARName(args[1 + pos], args[2 + pos]));
            return 3;
        }
        public String helpArgs() { return "moduleName interfaceName"; }
        public String helpExplain() { return "Ping a SOAR ServerModule"; }
    }

    class NameProcessor extends PingTargetProcessor {
        public String helpArgs() { return "Name service path"; }
        public String helpExplain() { return "Ping any ServerModule"; }
        protected int processTarget(String[] args,
                                    int lim, int pos) throws BadOptionException {
            if (lim <= 1 + pos) {
                throw new BadOptionException(args[pos], "Missing name service path");
            }
            try {
                // to_name parses the string-name syntax of CosNaming, so parsing this option
                // already needs the root name service reachable.
                setName(getNamingContextExt().to_name(args[1 + pos]));
                return 2;
            } catch (InvalidName e) {
                throw new BadOptionException(args[1 + pos], "Invalid naming service path");
            } catch (OperationFailedException e) {
                throw new BadOptionException(args[1 + pos], "Cannot parse name: no local name service");
            }
        }
    }

    /**
     * narrow throws BAD_PARAM when the root context is not a NamingContextExt. It is caught before
     * SystemException, its superclass, so that case gets its own message.
     */
    private NamingContextExt getNamingContextExt() throws OperationFailedException {
        try {
            return NamingContextExtHelper.narrow(NamingUtils.getRootContext());
        } catch (BAD_PARAM e) {
            throw new OperationFailedException("Cannot ping: naming service does not implement NamingContextExt");
        } catch (SystemException e) {
            throw new OperationFailedException("Cannot ping: cannot contact local name service");
        }
    }
    
    /**
     * BAD_PARAM below can only come from to_string or findSOARComponent, since getNamingContextExt
     * turns its own into OperationFailedException. NotFound and ComponentNotResponding come from
     * the lookup.
     */
    public void execute() throws OperationFailedException {
        try {
            report("Pinging " + getNamingContextExt().to_string(_name));

            ComponentLocator.findSOARComponent(_name, _isLocal, true);
            reportFinal("Successful ping");
        } catch (InvalidName e) {
            // shouldn't get here
            throw new OperationFailedException("Unexpected error ", e);
        } catch (BAD_PARAM e) {
            throw new OperationFailedException("Target is registered but is not a ServerModule",
                                               e);
        } catch (ComponentLocator.ComponentNotResponding e) {
            throw new OperationFailedException("Target is registered but does not respond",
                                               e);
        } catch (NotFound e) {
            throw new OperationFailedException("Target does not exist in name service",
                                               e);
        }
    }
}

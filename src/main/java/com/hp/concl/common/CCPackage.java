package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;
import com.hp.cmomc.CMProviderException;
import com.hp.cmomc.CMSecurityException;

import java.io.IOException;

/**
 * Base for the package kinds returned by findLocal. Name, status, up address and enabled flag are
 * fetched on first use and then kept in fields.
 */
public abstract class CCPackage extends CCSchemaObject{
    public final static String STATUSUP = "up";
    public final static String STATUSDOWN = "down";
    public final static String STATUSSTARTING = "starting";
    public final static String STATUSSTOPPING = "stopping";
    public final static String STATUSINTRANSITION = "in transition";
    public final static String STATUSUNKNOWN = "unknown";

    String name;
    Cluster cluster;
    private String upAddress;
    private String status;
    private Boolean enabled;

    public CCPackage(String schemaClassName,
                     String id) {
        super(schemaClassName, id);
        this.initialize(null);
    }

    public CCPackage(String schemaClassName,
                     String id,
                     Cluster cluster) {
        super(schemaClassName, id);
        this.initialize(cluster);
    }

    public CCPackage(String schemaClassName,
                     CMInstance instance, 
                     Cluster cluster) {
        super(schemaClassName, instance);
        this.initialize(cluster);
    }
    public CCPackage(String schemaClassName,
                     CMInstance instance) {
        super(schemaClassName, instance);
        this.initialize(null);
    }

    private void initialize(Cluster cluster) {
        this.cluster = cluster;
        name = null;
        upAddress = null;
        status = null;
    }

    /**
        Static method to locate a package on the local LCQS server
        and ask if it is ok to start it. Return true if it is. 

        Return true if the configuration of the package is corrupt,
        but if it exists we need to check its state here
        to see if it is disabled.

        Return false if an unexpected exception is raised.
    */
    public static boolean isOKToStart(String packageName)
        throws DRCorruptConfigurationException{

        CCPackage [] ccps=null;
        try{ 
            // A corrupt configuration allows the start, and any other failure refuses it. No
            // package found allows it; otherwise every package returned must agree.
            ccps = CCPackage.findLocal(packageName);
        } catch(DRCorruptConfigurationException e){
            DRLog.logException(CMLog.LOGERROR, e,"findLocal:exception raised");
            return true;
        } catch(Exception e){
            DRLog.logException(CMLog.LOGERROR, e,
                               "findLocal:unexpected exception");
            return false;
        }
        boolean isOK=true;
        if (ccps==null) return isOK;
        // The first package that refuses ends the loop, so later ones are not asked.
        for (int i=0; i<ccps.length; i++){
            isOK=ccps[i].isOKToStart();
            if (!isOK) break;
        }
        return isOK;
    }

    /**  nonstatic method to ask if OK to start, 
         returns false if this is not true
    */
    public abstract boolean isOKToStart() throws DRCorruptConfigurationException;

    /** 
        Static method to return a local package if it exists.
    */
    public static CCPackage[]  findLocal(String packageName) 
        throws DRCorruptConfigurationException {
        // A null id means no SGPackage row has this name. Null is returned then, as it is when no
        // package kind below matches.
        String pkgId = findLocalId(packageName);
        if (pkgId != null){
            // Kinds are tried in a fixed order and the first hit wins: primary, recovery, data
            // receiver, data sender, sentry. Only the receiver and sender lookups can return more
            // than one package.
            PrimaryPackage p=PrimaryPackage.findLocalPkg(pkgId);
            if (p!=null){
                CCPackage[] ps = new CCPackage[1];
                ps[0]=p;
                return ps;
            }
            RecoveryPackage r=RecoveryPackage.findLocalPkg(pkgId);
            if (r!=null){
                CCPackage[] rs = new CCPackage[1];
                rs[0]=r;
                return rs;
            }
            CCPackage[] ds = 
                DataReceiverPackage.findLocalPkgs(pkgId);
            if (ds!=null){
                return ds;
            }

            CCPackage[] dps = 
                DataSenderPackage.findLocalPkgs(pkgId);
            if (dps!=null){
                return dps;
            }

            SentryPackage s = SentryPackage.findLocalPkg(pkgId);
            if (s!=null){
                CCPackage[] ss = new CCPackage[1];
                ss[0]=s;
                return ss;
            }

            return null;
        } else return null;
    }

    /**
        Locate the local system to find out if the package exists
        and return its id if it does.
    */
    public static String findLocalId(String packageName)
        throws DRCorruptConfigurationException {
        CMInstanceTable table = LocalOM.instance().
            runSQL("select id,name from SGPackage");
        CMInstance pkg = null;
        int matches = 0;
        // A null packageName matches no row, so the result is null. All rows are scanned so that
        // duplicate names are detected rather than the first being taken.
        for (int i=0; i<table.size(); i++){
            CMInstance inst = table.getInstanceAt(i);
            if (packageName != null && packageName.equals(inst.get("name"))){
                pkg = inst;
                matches++;
            }
        }
        // Two rows with the same name count as corrupt configuration rather than picking one.
        if (matches > 1){
            throw new DRCorruptConfigurationException("Found too many ("+ matches + ") instances of object");
        }
        if (pkg!=null){
            String result = (String) pkg.get("id");
            // A matching row without an id, or with an empty one, is also corrupt configuration.
            if (result ==null || result.length()==0){
                throw new DRCorruptConfigurationException("package "+packageName+" has no id");
            }
            return result;
        } else return null;
    }

    public String getName(){
        // The name is queried once over the cluster and cached. A package with no cluster ends the
        // program instead of returning.
        if (name==null){
            Cluster c = getCluster();
            if (c==null){
                Program.exit(1,
                             new DRCorruptConfigurationException("Could not find cluster for package"+
                                                                 getPackageId()));
            }
            String sql = "select name from SGPackage" +
                " where id = \"" + getPackageId()+"\"";
            name=StringPropertyQuery.
                getNonNullValue((StringPropertyQuery[]) new StringPropertyQuery(sql, "name").run(c,
                                                                         100000));
        }
        return name;
    }

    public String getFullName(){
        // Precondition: the cluster is set, since getCluster is not null-checked here.
        return getCluster().getName()+"/"+getName();
    }
    /**
    Returns the current status of this package as either:
        up
        down
        starting
        stopping
        in transition or
        unknown
    it will query each of its cluster nodes for the status
    using sql queries
    */
    public String getStatus() throws DRCorruptConfigurationException {
        // Status is computed once per object, and later calls return the cached value even if the
        // package has since changed state.
        if (status!=null){
            // has been computed previously
        }else{
            // check to see if operation is in progress
            if (getStatusInTransition()){
                // A stuck transition overrides the per-node status, which is then not queried at
                // all.
                status=STATUSINTRANSITION;
            } else{
                // Method returns non-null status
                status= queryStatus(false);
                // retry once after a short pause on unknown status
                if (status.equals(STATUSUNKNOWN)){
                    // One retry after a one-second pause when no node gave a usable status. The
                    // retry passes true so per-node errors are not logged twice. An interrupt cuts
                    // the pause short, but the retry still runs.
                    try{
                        Thread.sleep(1000);
                    } catch(InterruptedException e){
                        DRLog.log(CMLog.LOGTRACE,
                                  "Catch InterruptedException while sleep");
                    }
                    status = queryStatus(true);
                    if (status.equals(STATUSUNKNOWN)){
                        DRLog.log(CMLog.LOGERROR,
                                  "Could not determine status of package "+
                                  getName());
                    }
                }
            }
        }
        return status;
    }

    // Returns current status of package or STATUSUNKNOWN
    private String queryStatus(boolean isRetry)
        throws DRCorruptConfigurationException
    {
        DRLog.log(CMLog.LOGDEBUG, getFullName()+": querying status");
        String sql = 
            "select status from SGPackageNodeConnection" +
            " where objectId1 = \"" + getPackageId() + "\"";

        StringPropertyQuery q = new StringPropertyQuery(sql, "status");

        // Any node reporting up, starting or stopping gives the result directly. The
        // down-precedence scan below runs only when none did.
        q.match(STATUSUP+","+STATUSSTARTING+","+STATUSSTOPPING, ",");

        StringPropertyQuery[] results  = (StringPropertyQuery[]) q.run(getCluster(),
                                                           100000);
                 
        String value = StringPropertyQuery.getMatchingValue(results);
        if (value != null) return value;

        for (int i=0; i<results.length; i++){
            StringPropertyQuery r = results[i];
            r.resetCursor();
            String resultValue=null;
            // Precedence among the remaining values: down beats everything, and without a down the
            // last value seen wins. For example, values x, down, y give down, while x then y give
            // y.
            while((resultValue=r.nextNonNullValue())!=null){
                // scan through the status values for this cluster;
                // a down status takes precedence over any other
                if (resultValue.equals(STATUSDOWN)){
                    if (value==null){
                        value=resultValue;
                    } else if (!value.equals(STATUSDOWN)){
                        value=resultValue;
                    } else{ 
                        // already down, skip
                    }
                } else{
                    if (value==null){
                        value=resultValue;
                    }else if (value.equals(STATUSDOWN)){
                        // already down, skip
                    } else{
                        value=resultValue;
                    }
                }
            }

            // if the scan terminated, check for exceptions
            // that may have occurred on the way that were ignored by the
            // results retriever.
            if (resultValue==null){
                // these exceptions have no common superclass,
                // so each is handled separately
                String errorMessage=null;
                // The error the query kept is rethrown here only so the catch clauses can sort it
                // by type. Communication and provider errors become a log line, and any other
                // exception aborts the program.
                try{
                    Exception e = r.getException();
                    if (e!=null){
                        throw e;
                    }
                        
                } catch(InterruptedException e){
                    errorMessage="Problem communicating with "+
                        r.getAsyncOM().getAddress() + ": "+
                        e.getMessage();
                } catch(IOException e){
                    errorMessage="Problem communicating with "+
                        r.getAsyncOM().getAddress() + ": "+
                        e.getMessage();
                } catch(CMSecurityException e){
                    errorMessage="Problem communicating with "+
                        r.getAsyncOM().getAddress() + ": "+
                        e.getMessage();
                } catch(CMProviderException e){
                    errorMessage="Error try to get status of package "+
                        getFullName()+
                        " from "+
                        r.getAsyncOM().getAddress()+
                        ": "+
                        e.getMessage();
                    DRLog.logExceptionAndStack(CMLog.LOGTRACE, e, sql);
                } catch(Exception e){
                    Program.abort(e,
                                  "Unexpected exception querying status "+
                                  "of package "+getFullName());
                }
                // don't want to spam the logs when retrying
                if ((errorMessage!=null)&&! isRetry)
                    DRLog.log(CMLog.LOGINFO, errorMessage);
            }
        }
        // No value from any node maps to unknown, so callers always get a non-null status.
        if (value !=null){
            return value;
        }else {
            return STATUSUNKNOWN;
        }
    }
    /**
       Check to see if this package is in the state
       where a previous attempt to move it is stuck in a
       transient state.
    */
    public boolean getStatusInTransition()
        throws DRCorruptConfigurationException{
        Boolean value = queryStatusInTransition();
        // A missing flag counts as not in transition.
        return (value == null) ? false : value.booleanValue();
    }

    public Boolean queryStatusInTransition()
        throws DRCorruptConfigurationException{
        Cluster c = getCluster();
        if (c==null){
            Program.exit(1,
                         new DRCorruptConfigurationException("Could not find cluster for package"+
                                                             getPackageId()));
        }
        DRLog.log(CMLog.LOGDEBUG, getFullName()+": querying statusInTranstion");

        String sql = "select statusInTransition from SGPackage" +
            " where id = \"" + getPackageId()+"\"";
            
        // The query runs on every call; unlike status, nothing is cached.
        SqlOperation query = new SqlOperation(sql);
        // this requires all nodes to be up
        query.setAllNodesNeeded(true);

        SqlOperation[] results = (SqlOperation[]) query.run(c,
                                                            100000);
        // The first non-null flag from any node is returned, and null means no node supplied one.
        for (int i=0; i<results.length; i++){
            SqlOperation r = results[i];
            while(r.hasMoreValues()){
                Boolean value = (Boolean) r.nextResultValue("statusInTransition");
                if (value != null) return value;
            }
        }
        return null;
    }


    /**
        returns true if the package is known to be running
        anywhere on its cluster nodes.
    */
    public boolean isRunning() throws DRCorruptConfigurationException{
        DRLog.log(CMLog.LOGDEBUG, getFullName()+": checking running");
        String s = getStatus();
        // starting, stopping and in transition count as running
        boolean flag = false;
        if (s.equals(STATUSUP) ||
            s.equals(STATUSSTARTING) ||
            s.equals(STATUSSTOPPING) ||
            s.equals(STATUSINTRANSITION)) {
            flag = true;
        }
        return flag;
    }

    /**
        use runtime status to find a node within cluster on which
        this is running.
    */
    public AsyncOM findUpInstance(){
        // A new AsyncOM is built on every call, and null is returned when no node reports the
        // package up.
        if (getUpAddress() != null){
            return new AsyncOM(getUpAddress());
        } else return null;
    }

    public String getUpAddress(){
        // Only a found host is cached, so when no node is up the query repeats on the next call.
        if (upAddress==null){
            Program.assert_(getPackageId()!=null, 
                            "No package id to find node running package");
            String sql = 
                "select CMNode.fullHostName from CMNode,SGPackageNodeConnection" +
                " where SGPackageNodeConnection.objectId1 = \"" + 
                getPackageId() + "\" and CMNode.id = SGPackageNodeConnection.objectId2 "+
                "and SGPackageNodeConnection.status = \"" +
                STATUSUP +"\"";

            StringPropertyQuery[] results = (StringPropertyQuery[])
                new StringPropertyQuery(sql, 
                                        "fullHostName").run(getCluster(),
                                                            100000);
            // The first node result with a non-null host name is used; other nodes running the
            // package are ignored.
            for (int i=0; i<results.length; i++){
                StringPropertyQuery r = results[i];
                r.resetCursor();
                String hostname = r.nextNonNullValue();
                if (hostname != null){
                    DRLog.log(CMLog.LOGTRACE, "Package "+getName()+
                              " is running on "+hostname);

                    upAddress=hostname;
                    break;
                }
            }
            if (upAddress==null){
                DRLog.log(CMLog.LOGTRACE, "Package "+getName()+
                          " is not running on cluster "+
                          cluster.getName());
            }
        }
        return upAddress; 
    }
    /**
        Check to see if this package is enabled for switching,
        returns false if this cannot be determined.
    */
    public boolean isEnabled(){
        DRLog.log(CMLog.LOGDEBUG, getFullName()+": checking enabled");
        // A determined flag is cached for the object's life. When both attempts fail, false is
        // returned but nothing is cached, so the next call queries again.
        if (enabled == null){
            enabled = queryEnabled(false);
            if (enabled==null){
                // retry once after a short pause
                try{
                    Thread.sleep(1000);
                } catch(InterruptedException e){
                    // no big deal
                }
                enabled = queryEnabled(true);
                if (enabled==null){
                    DRLog.log(CMLog.LOGERROR,
                              "Could not determine if package "+
                              getName()+
                              " is enabled\n");
                    return false;
                }
            }
            DRLog.log(CMLog.LOGINFO, "Package "+getFullName()+
                      " switching enabled is "+enabled);
        }
        return enabled;
    }
    /**
        Returns the enabled flag of this package, or null if it
        could not be determined.
        it will query each of its cluster nodes for the flag
        using sql queries
    */
    public Boolean queryEnabled(boolean isRetry){
        String sql = 
            "select enabled from SGPackage" +
            " where id = \"" + getPackageId() + "\"";

        SqlOperation q = new SqlOperation(sql);

        SqlOperation[] results  = (SqlOperation[]) q.run(getCluster(),
                                                         100000);
        DRLog.log(CMLog.LOGTRACE, "sql "+sql+" got "+results.length+" results");
        // this value should be the first non-null enabled flag
        Boolean value = null;
        // Stops at the first non-null flag across all nodes. Later nodes are neither read nor
        // checked for errors.
        for (int i=0; i<results.length && value==null; i++){
            SqlOperation r = results[i];

            while(r.hasMoreValues()&& value==null){
                value = (Boolean) r.nextResultValue("enabled");
            }
            DRLog.log(CMLog.LOGDEBUG, "result "+i+" had enabled "+value);
            // Errors are examined only for a node that supplied no flag, since a value shows the
            // query worked there.
            if (value==null){
                // these exceptions have no common superclass,
                // so each is handled separately
                String errorMessage=null;
                try{
                    Exception e = r.getException();
                    if (e!=null){
                        throw e;
                    }                    
                } catch(InterruptedException e){
                    errorMessage = "Operation timed out to " + 
                        r.getAsyncOM().getAddress();
                } catch(IOException e){
                    errorMessage = "Problem communicating with "+
                        r.getAsyncOM().getAddress() + ": "+
                        e.getMessage();
                } catch(CMSecurityException e){
                    errorMessage =  "Security problem communicating with "+
                        r.getAsyncOM().getAddress() + ": "+
                        e.getMessage();
                } catch(CMProviderException e){
                    errorMessage = "Error try to get enabled flag of package "+
                        getFullName()+
                        " from "+
                        r.getAsyncOM().getAddress()+
                        ": "+
                        e.getMessage();
                    DRLog.logExceptionAndStack(CMLog.LOGTRACE, e, sql);
                }catch(Exception e){
                    Program.abort(e,
                                  "Unexpected exception querying enabled "+
                                  "for package "+getFullName());
                }
                // don't want to spam the logs when retrying
                if ((errorMessage!=null)&&! isRetry)
                    DRLog.log(CMLog.LOGINFO, errorMessage);
            }
        }
        return value;
    }

    /**
        check to see that there is not a conflict between the primary
        package and the recovery package.
        Returns false if this package is enabled or running.
        If its enabled flag or status could not be determined,
        the forceFlag of DROptions decides.
    */
    public boolean conflictingPackageCanStart(){
        boolean canStart = true;
        // Both checks always run, even after the first refuses, so the enabled and status fields
        // are filled for the undetermined test below and for forceStartMessage.
        if (isEnabled()){
            DRLog.log(CMLog.LOGINFO, "Package "+getFullName()+
                              " is enabled");
            canStart= false;
        }
        try{
            if (isRunning()){
                DRLog.log(CMLog.LOGINFO, "Package "+getFullName()+" is running");
                canStart= false;
            }
        } catch(DRCorruptConfigurationException e){
            DRLog.log(CMLog.LOGERROR, e.getMessage());
        }
        // The force flag is consulted only when neither check refused and the enabled flag or
        // status could not be determined. It can then decide either way.
        if (canStart && 
            (enabled==null || status.equals(STATUSUNKNOWN))
            ){
            //determine if this can proceed
        
            CMInstanceTable table = LocalOM.instance().
                runSQL("select forceFlag from DROptions");
            // Without a DROptions row the start is refused.
            if (table==null || table.size()==0){
                DRLog.log(CMLog.LOGTRACE, "No instance for DROptions\n");
                // conservative approach - don't start
                canStart= false;
            } else{
                // The forceFlag of the DROptions row alone decides; an unset flag refuses.
                CMInstance inst = table.getInstance();
                Boolean forcing = (Boolean) inst.get("forceFlag");
                if (Boolean.TRUE.equals(forcing)) canStart=true;
                else canStart=false;
            }
        }
        return canStart;
    }

    public Cluster getCluster(){
        return cluster;
    }

    protected void setCluster(Cluster c){
        cluster = c;
    }

    public abstract String getPackageId();

    /**
     * Null until isEnabled has determined the flag.
     */
    public Boolean getEnabled(){       
        return enabled;
    }

    public void forceStartMessage(CCPackage associatedPkg){
        // Reads the cached fields, so getStatus and isEnabled must have run first, as
        // conflictingPackageCanStart does. The hint is logged only when the status or enabled flag
        // stayed undetermined.
        if (status.equals(STATUSUNKNOWN) ||
            enabled == null){
            DRLog.log(CMLog.LOGINFO, "\nIf you have determined that " +
                      getName() + " is not running on the\n" + cluster.getName()+
                      " cluster, the "+associatedPkg.getName()+
                      " can be forced to start on the\n"+  
                      associatedPkg.getCluster().getName()+" cluster "+
                      "using the cmforceconcl command.\n");
        }
    }

}

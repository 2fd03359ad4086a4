/*
 * Base for objects that stand for one row of a schema class, keyed by an id. It holds the schema
 * class name, the id and a lazily fetched CMInstance. Rows come either from the local manager
 * through LocalOM SQL, cached on first use by getInstance, or from a remote AsyncOM location
 * through queryInstance and query, which build a select over the schema class filtered by id. The
 * typed property getters fill the cache before reading a key.
 */
package com.hp.concl.common;

import com.hp.cmomc.CMBadProtocolException;
import com.hp.cmomc.CMBadSyntaxException;
import com.hp.cmomc.CMException;
import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;
import com.hp.cmomc.CMObjectExistsException;
import com.hp.cmomc.CMObjectNotFoundException;
import com.hp.cmomc.CMTransactionConflictException;
import com.hp.cmomc.CMUnsetQueryVariableException;

import java.io.IOException;

public abstract class CCSchemaObject {
    private CMInstance instance;
    private String id;
    private String schemaClassName;

    public CCSchemaObject(String schemaClassName) {
        this.initialize(schemaClassName, null, null);
    }

    public CCSchemaObject(String schemaClassName, String id) {
        this.initialize(schemaClassName, id, null);
    }

    public CCSchemaObject(String schemaClassName, CMInstance instance) {
        // Takes the id from the given row's "id" property, so instance must be non-null and that
        // property must hold a String, or the cast fails.
        this.initialize(schemaClassName, (String) instance.get("id"), instance);
    }

    private void initialize(String schemaClassName,
                            String id,
                            CMInstance instance) {
        this.schemaClassName = schemaClassName;
        this.id = id;
        this.instance = instance;
    }

    /**
     * Schema and containment class names gathered from the subclasses' constants.
     * getSchemaClassNames hands out this same array, so a change to its entries is seen by every
     * caller.
     */
    private static String[] schemaClassNames = new String[] {
        ContinentalCluster.SCHEMACLASSNAME, 
        Cluster.SCHEMACLASSNAME, 
        ClusterAddress.SCHEMACLASSNAME, 
        ClusterRecoverySet.SCHEMACLASSNAME, 
        PackageRecoveryGroup.SCHEMACLASSNAME, 
        PackageRecoveryGroup.CONTAINMENTCLASSNAME, 
        RecoverablePackage.SCHEMACLASSNAME, 
        DataReceiverPackage.SCHEMACLASSNAME, 
        DataSenderPackage.SCHEMACLASSNAME, 
        ClusterStatusWatchRequest.SCHEMACLASSNAME, 
        WatchRequest.CONTAINMENTCLASSNAME, 
        WatchCondition.CONTAINMENTCLASSNAME, 
        StatusTimeoutCondition.SCHEMACLASSNAME, 
        ConditionMetEvent.SCHEMACLASSNAME, 
        StatusChangeCondition.SCHEMACLASSNAME, 
        StatusChangeEvent.SCHEMACLASSNAME, 
        NotificationMessage.SCHEMACLASSNAME, 
        NotificationMessage.CONTAINMENTCLASSNAME,
        SentryPackage.SCHEMACLASSNAME,
        SentryDaemon.SCHEMACLASSNAME,
        EmsMonitor.SCHEMACLASSNAME
    };
    public static String[] getSchemaClassNames() {
        return schemaClassNames;
    }

    /**
     * Expects at most one match in the local manager. One row is returned, none gives null, and
     * more throw with the count: three rows give "Found too many (3) instances of object".
     */
    public static CMInstance findInstance(String sql)
        throws DRCorruptConfigurationException {
        CMInstanceTable table = LocalOM.instance().runSQL(sql);
        // there can be only one !
        if (table.size() == 1) {
            return table.getInstance();
        } else if (table.size() == 0) {
            return null;
        } else {
            throw new DRCorruptConfigurationException("Found too many ("+ table.size() + ") instances of object");
        }
    }

    /**
     * With no id, logs and returns null without querying. Otherwise the first call runs select *
     * from <schemaClassName> where id = "<id>" locally and caches the row; later calls reuse the
     * cache without querying again.
     */
    protected CMInstance getInstance() {
        if (id == null) {
            DRLog.log(CMLog.LOGTRACE, "Tried to get instance without id");
            return null;
        }
        if (instance == null) {
            CMInstanceTable table =
                LocalOM.instance().
                runSQL("select * from " + 
                       schemaClassName + " where id = " + "\"" + id + "\"");

            // Requires exactly one row for this id; the message reports the actual count and the
            // class.
            Program.assert_(table.size() == 1, 
                            table.size() + " instances of " + 
                            schemaClassName + 
                            " with id \"" + getId() + "\"");
            instance = table.getInstanceAt(0);
        }
        return instance;
    }

    /**
     * Remote counterpart of getInstance that never caches. A null properties selects all columns;
     * a null id returns null before any query is sent; zero rows give null, and more than one
     * fails the assertion.
     */
    CMInstance queryInstance(AsyncOM location, String properties) 
        throws CMBadSyntaxException, 
               IOException, 
               CMException, 
               CMObjectNotFoundException, 
               CMBadProtocolException, 
               CMObjectExistsException, 
               CMUnsetQueryVariableException, 
               CMTransactionConflictException, 
               InterruptedException {
        Program.assert_(location != null, "No location for instance query");
        if (properties == null) properties = "*";
        if (id == null) {
            DRLog.log(CMLog.LOGTRACE, "Tried to query instance without id");
            return null;
        }
        CMInstanceTable table =
            query(location, getSchemaClassName(), properties,
                  "where id = " + "\"" + getId() + "\"");

        if (table.size() == 0) {
            DRLog.log(CMLog.LOGTRACE, "No instances of \"" + getId() + "\" found");
            return null;
        } else {
            Program.assert_(table.size() == 1, 
                            table.size() + " instances of " + 
                            schemaClassName + 
                            " with id \"" + getId() + "\"");
        }
        return table.getInstanceAt(0);
    }

    /**
     * Builds select <properties> from <schemaClassName>, appends whereClause when it is non-null,
     * and runs it through SqlOperation at location with the value 100000. Runtime exceptions go to
     * Program.abort; each checked type is rethrown unchanged, with the CMException clause last so
     * that the more specific clauses above it still apply.
     */
    static CMInstanceTable query(AsyncOM location, 
                                 String schemaClassName, 
                                 String properties, 
                                 String whereClause) 
        throws CMBadSyntaxException, 
               IOException, 
               CMException, 
               CMObjectNotFoundException, 
               CMBadProtocolException, 
               CMObjectExistsException, 
               CMUnsetQueryVariableException, 
               CMTransactionConflictException, 
               InterruptedException {

        // runtime problems abort; checked exceptions are passed on
        try {
            String sql = "select " + properties + " from " + schemaClassName;
            if (whereClause != null)
                sql = sql + " " + whereClause;
            return new SqlOperation(sql).run(location, 100000);
        } catch (RuntimeException e) {
            Program.abort(e, 
                          "Problem getting instance of "+schemaClassName);
        } catch (CMBadSyntaxException e) {
            throw e;
        } catch(IOException e){
            throw e;
        } catch(CMBadProtocolException e){
            throw e;
        } catch(CMObjectNotFoundException e){
            throw e;
        } catch(CMObjectExistsException e){
            throw e;
        } catch(CMUnsetQueryVariableException e){
            throw e;
        } catch(CMTransactionConflictException e){
            throw e;
        } catch(InterruptedException e){
            throw e;
        } catch(CMException e){
            throw e;
        }
        // Reached only when Program.abort returns after a RuntimeException.
        return null;
    }

    String getSchemaClassName() {
        return schemaClassName;
    }

    /**
     * Aborts through Program.abort when no id was given to a constructor.
     */
    public String getId() {
        if (id == null)
            Program.abort("Tried to getId before setting it");
        return id;
    }

    /**
     * The typed getters call getInstance only to fill the instance field, then read the key from
     * that cached row.
     */
    protected String getStringProperty(String key) {
        //initialize instance
        if (instance == null) getInstance();

        return (String) instance.get(key);
    }

    protected int getIntProperty(String key) {
        //initialize instance
        if (instance == null) getInstance();

        // The stored value must be an Integer; a null value makes the unboxing throw
        // NullPointerException.
        return ((Integer) instance.get(key)).intValue();
    }

    protected boolean getBooleanProperty(String key) {
        //initialize instance
        if (instance == null) getInstance();

        // Same rule as the int getter, with a Boolean value.
        return ((Boolean) instance.get(key)).booleanValue();
    }
}

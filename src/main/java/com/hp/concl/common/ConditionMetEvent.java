package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;

/**
 * Represents a ConditionMetEvent instance.
 *
 */
public class ConditionMetEvent extends CCEvent {

   private WatchCondition watchCondition;

   public final static String SCHEMACLASSNAME = "DRConditionMetEvent";

   /**
    * Constructor.
    */
   public ConditionMetEvent(CMInstance instance, WatchCondition watchCondition) {
      // watchCondition must not be null; its watch request goes to CCEvent.
      super(SCHEMACLASSNAME, instance, watchCondition.getWatchRequest());
      this.initialize(watchCondition);
   } // ConditionMetEvent


   /**
    * Initialize the instance.
    *
    * @param watchCondition  the WatchCondition that raised the event
    */
   private void initialize(WatchCondition watchCondition) {
      this.watchCondition = watchCondition;
   } // initialize


   /**
    * Find all instances, and return them sorted. By "sorted", we mean
    * that either they are in descending or ascending order of time.
    *
    * @param descending  if true, then sorts in descending order, otherwise
    *                    ascending
    */
   public static ConditionMetEvent[] findSorted(boolean descending) {
      return find(null, true, descending);
   } // findSorted


   /**
    * Look for instances of condition met event corresponding to a condition
    * and return them sorted. By "sorted", we mean
    * that either they are in descending or ascending order of time.
    *
    * @param condition the WatchCondition of interest
    * @param descending  if true, then sorts in descending order, otherwise
    *                    ascending
    */
   public static ConditionMetEvent[] findSorted(WatchCondition condition,
                                                boolean descending) {
      return find(condition, true, descending);
   } // findSorted


   /**
    * Find all instances.
    */
   public static ConditionMetEvent[] find() {
      return find(null, false, false);
   } // find


   /**
    * Look for instances of condition met event corresponding to a condition
    *
    * @param condition the WatchCondition of interest
    */
   public static ConditionMetEvent[] find(WatchCondition condition) {
      return find(condition, false, false);
   } // find


   /**
    * Look for instances of condition met event in the database and return the
    * array of ConditionMetEvent objects.
    *
    * @param condition  the WatchCondition of interest
    * @param sorted  if true, return the instances in time order
    * @param descending  if true, then sorts in descending order, otherwise
    *                    ascending
    */
   public static ConditionMetEvent[] find(WatchCondition condition,
                                          boolean sorted,
                                          boolean descending) {
      CMInstanceTable table = getInstances(condition, sorted, descending);

      // Null when there is no table. An empty table gives an empty array.
      if (table == null) return null;

      // create the objects
      ConditionMetEvent[] events = new ConditionMetEvent[table.size()];
      for (int i=0; i<events.length; i++) {
         // Every event gets the condition passed in, not one read from its source property.
         events[i] = new ConditionMetEvent(table.getInstanceAt(i), condition);
      }

      return events;
   } // find


   public static CMInstanceTable getInstances(WatchCondition watchCondition,
                                              boolean sorted,
                                              boolean descending) {
      CMInstanceTable table = null;
      String predicate = "";

      // sanity checks on input objects
      Program.assert_(watchCondition != null, "Null watchCondition");

      // find all condition met events with the given source
      predicate = " where source = \"" + watchCondition.getId() + "\"";

      // given a watch condition, the underlying watch request is implied.
      // we can findContained using it, and constrain the events we found
      table = CCEvent.getInstances(watchCondition.getWatchRequest(),
                                   SCHEMACLASSNAME,
                                   predicate, sorted, !descending);

      if (table != null) {
         DRLog.log(CMLog.LOGTRACE, "Found " + table.size() + " ConditionMetEvents "
                   + predicate);
      } else {
         DRLog.log(CMLog.LOGTRACE, "No ConditionMetEvents for condition "
                   + watchCondition.getId());
      }

      return table;
   } // getInstances


   /**
    * Get the source of the event.
    *
    * @return the id of the condition that generated the event
    */
   public String getSource() {
      return this.getStringProperty("source");
   } // getSource


   /**
    * Get the WatchCondition that raised the event.
    *
    * @return the WatchCondition
    */
   public WatchCondition getWatchCondition() {
      // Fails if the event was built without a condition.
      Program.assert_(this.watchCondition != null, "Null WatchCondition in" + this.getId());
      return this.watchCondition;
   } // getWatchCondition
} // ConditionMetEvent

/*
 * Holds a start position and a size, set once at construction and only read afterward; neither
 * value is range-checked here.
 */
package com.hp.concl.common;

/**
 * Represents a column of data.
 */
public class Column {
   int startPosition;
   int size;

   public Column(int startPosition, int size) {
      this.initialize(startPosition, size);
   }


   private void initialize(int startPosition, int size) {
      this.startPosition = startPosition;
      this.size = size;
   }


   public int getStartPosition() {
      return this.startPosition;
   }


   public int getSize() {
      return this.size;
   }
}

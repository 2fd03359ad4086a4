/*
 * Command-line entry point that prints fixed build-identification lines to standard output and
 * then ends the JVM.
 */
package com.hp.whatstring;

public class Version
{

	
  public static void main( String [] args )
  {

	  System.out.println( "	Product Name: HP Continentalclusters Version: A.05.00" );
	  System.out.println( "	ContinentalClusters Common Library" );
	  System.out.println( "	Build JDK:	1.4.2.04 Runtime Environment, Standard Edition (build 1.4.2.04-040628-18:09) Server VM (build 1.4.2 1.4.2.04-040628-20:03-PA_RISC2.0 PA2.0 (aCC_AP), mixed mode)" );

	  System.out.println( "	Build date:	Tue Sep 21 16:08:41 PDT 2004" );
	  System.out.println( "	Build id:	dr_a0500_1111_rel_vw" );
          // Exits with status 0 regardless of arguments.
          System.exit(0);
  }

}

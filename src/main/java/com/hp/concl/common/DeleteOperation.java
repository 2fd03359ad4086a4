package com.hp.concl.common;

/**
 *
 * Define a delete operation, which needs all nodes.
 *
 */
public class DeleteOperation extends SqlOperation {

    public DeleteOperation(String instanceName)
    {
	super(instanceName);
	// A delete must run on every node.
	super.setAllNodesNeeded(true);
    }

    public ApiOperation[] cloneMe(int nNodes)
    {
	// Passes a DeleteOperation array so the copies keep this type.
	return super.cloneMe( new DeleteOperation[nNodes] );
    }
}

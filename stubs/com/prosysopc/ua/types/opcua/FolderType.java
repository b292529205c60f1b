/*
 * Stand-in for the OPC UA SDK's FolderType (served by no registry here): a folder node.
 */
package com.prosysopc.ua.types.opcua;

import com.prosysopc.ua.nodes.UaNode;

public interface FolderType extends UaNode {
}

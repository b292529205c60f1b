/*
 * Stand-in for the OPC UA SDK's UaType (served by no registry here): a type node.
 */
package com.prosysopc.ua.nodes;

public interface UaType extends UaNode {
}

/*
 * Variables that Part sets in a fixed sequence while simulating the line; with queue output on,
 * Part sends each change to the m_opcitems topic.
 */
package dhbw.i4.simulation.taktstrasse;

import com.prosysopc.ua.server.nodes.PlainVariable;

public class MemoryMap {

    /* Readable PLCs coils */
    public PlainVariable<Boolean> L1;
    public PlainVariable<Boolean> L2;
    public PlainVariable<Boolean> L3;
    public PlainVariable<Boolean> L4;
    public PlainVariable<Boolean> L5;

    public PlainVariable<Boolean> MILLING;
    public PlainVariable<Boolean> DRILLING;

    /**
     * Part sets each speed back to 0 when that machine finishes.
     */
    public PlainVariable<Integer> DRILLING_SPEED;
    public PlainVariable<Integer> MILLING_SPEED;

    public PlainVariable<Double> DRILLING_HEAT;
    public PlainVariable<Double> MILLING_HEAT;
}

/*
 * Holds one process-wide log agent. The first getInstance call creates a LogAgentAdapter unless
 * setDefaultLogAgent supplied an agent first.
 */
package com.valtarex.kvm.base.util;

public class DefaultLogAgent {
    protected static LogAgentInterface m_agent;

    public static LogAgentInterface getInstance() {
        if (m_agent == null) {
            m_agent = new LogAgentAdapter();
        }
        return m_agent;
    }

    public static void setDefaultLogAgent( LogAgentInterface la ) {
        m_agent = la;
    }

    public void setIsEnabled( boolean yes ) {
        m_agent.setIsEnabled(yes);
    }
}

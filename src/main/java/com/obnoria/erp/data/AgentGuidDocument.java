package com.obnoria.erp.data;

import java.util.UUID;

//defining the AgentGuidDocument interface
public interface AgentGuidDocument {
  /**
   * get agent code of the document.
   * @return agent code.
   */
  String getAgentCode();
  /**
   * Set agent code
   * @param agentCode
   */
  void setAgentCode(String agentCode);

  /**
   * get guid_id of the document.
   * @return guid_id.
   */
  UUID getGuid_id();

  /**
   * Set guid_id
   * @param guidId
   */
  AgentGuidDocument setGuid_id(UUID guidId);
}

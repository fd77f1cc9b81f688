/*
 * Describes a logic file in a project and writes it as one comma-separated line: the file name,
 * then the block type's label.
 */
package com.dalbelix.generator.project.ast;

public final class Logic implements ProjectResource {
  /**
   * Each constant holds the exact text written after the comma, so INACTIVE_AFTER_FIXPOINT writes
   * inactiveAfterFixpoint.
   */
  public enum BlockType {
    ACTIVE("active"),
    INACTIVE("inactive"),
    EXECUTE("execute"),
    INACTIVE_AFTER_FIXPOINT("inactiveAfterFixpoint");

    private String value;
    private BlockType(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return this.value;
    }
  }

  private final String _fileName;
  private final BlockType _type;

  public Logic(String fileName, BlockType type) {
    _fileName = fileName;
    _type = type;
  }

  @Override
  public void toString(StringBuildableRequest request) {
    request.builder
        .append(_fileName)
        .append(",")
        .append(_type.toString())
        .append("\n");
  }
}

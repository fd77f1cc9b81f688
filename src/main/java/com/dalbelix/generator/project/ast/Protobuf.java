/*
 * Describes a proto file entry in a project and writes it as one line: the file name, a proto tag,
 * then any options that are set. Instances come only from ProtobufBuilder. It takes the file name
 * up front, takes descName, storage model and lifetime through chained setters, and build then
 * copies these values into an immutable Protobuf.
 */
package com.dalbelix.generator.project.ast;

public final class Protobuf implements ProjectResource {
  /**
   * Each constant holds the exact spelling written after storageModel=.
   */
  public enum StorageModel {
    SCALABLE_SPARSE("ScalableSparse"),
    SPARSE("Sparse"),
    DENSE("Dense"),
    DELTA_SPARSE("DeltaSparse"),
    CHUNKED("Chunked");

    private String value;
    private StorageModel(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return this.value;
    }
  }

  public enum Lifetime {
    TRANSACTION("transaction"),
    DATABASE("database");

    private String value;
    private Lifetime(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return this.value;
    }
  }

  public static class ProtobufBuilder {
    private final String _fileName;
    private String _descName;
    private StorageModel _storageModel;
    private Lifetime _lifetime;

    public ProtobufBuilder(String fileName) {
      _fileName = fileName;
    }

    public ProtobufBuilder descName(String descName) {
      _descName = descName;
      return this;
    }

    public ProtobufBuilder storageModel(StorageModel storageModel) {
      _storageModel = storageModel;
      return this;
    }

    public ProtobufBuilder lifetime(Lifetime lifetime) {
      _lifetime = lifetime;
      return this;
    }

    public Protobuf build() {
      return new Protobuf(this);
    }
  }

  private final String _protoFile;
  private final String _descName;
  private final StorageModel _storageModel;
  private final Lifetime _lifetime;

  private Protobuf(ProtobufBuilder builder) {
    _protoFile = builder._fileName;
    _descName = builder._descName;
    _storageModel = builder._storageModel;
    _lifetime = builder._lifetime;
  }

  @Override
  public void toString(StringBuildableRequest request) {
    request.builder.append(_protoFile)
        .append(",")
        .append("proto");
    // The comma after the tag is written only when at least one option is set. Each option then
    // adds its own leading space with no comma between options, so a file a.proto with only
    // lifetime DATABASE gives "a.proto,proto, lifetime=database".
    if (_descName != null || _storageModel != null || _lifetime != null) {
      request.builder.append(",");
    }

    if (_descName != null) {
      request.builder.append(" descName=")
          .append(_descName);
    }

    if (_storageModel != null) {
      request.builder.append(" storageModel=")
          .append(_storageModel.toString());
    }

    if (_lifetime != null) {
      request.builder.append(" lifetime=")
          .append(_lifetime.toString());
    }

    request.builder.append("\n");
  }
}

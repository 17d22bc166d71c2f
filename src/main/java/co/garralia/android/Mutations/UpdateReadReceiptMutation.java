/*
 * Defines an Apollo GraphQL mutation that updates the read receipt of one conversation, with an
 * optional clear flag, and parses the reply into immutable value objects. A caller builds it
 * through Builder or the constructor, and the arguments are stored in Variables. Variables exposes
 * them twice, as valueMap and through marshaller; both include conversationId every time, and
 * include clear only when its Input is defined. For the reply, the runtime uses
 * responseFieldMapper: Data.Mapper reads the root updateReadReceipt object, passing the nested
 * reader to UpdateReadReceipt.Mapper, which in turn uses Conversation.Mapper. Each response class
 * caches its toString and hashCode results in volatile transient fields.
 */
package co.garralia.android.Mutations;

import co.garralia.android.type.CustomType;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpdateReadReceiptMutation implements Mutation<UpdateReadReceiptMutation.Data, UpdateReadReceiptMutation.Data, UpdateReadReceiptMutation.Variables> {
    /**
     * Constant returned by operationId(); it is not derived from QUERY_DOCUMENT, so editing the
     * query text leaves this value unchanged.
     */
    public static final String OPERATION_ID = "33afacbe4ba4bf8a5e4a932b9d695df2d9c762933349be991d3930cb13a2fa2c";

    /**
     * $conversationId is a required ID and $clear an optional Boolean; the selected fields
     * (__typename, conversation, id) must stay in step with the ResponseField arrays below, which
     * the mappers read by index.
     */
    public static final String QUERY_DOCUMENT = "mutation UpdateReadReceipt($conversationId: ID!, $clear: Boolean) {\n  updateReadReceipt(conversationId: $conversationId, clear: $clear) {\n    __typename\n    conversation {\n      __typename\n      id\n    }\n  }\n}";

    /**
     * name() returns the same operation name that QUERY_DOCUMENT declares.
     */
    public static final OperationName OPERATION_NAME = new OperationName() {
        public String name() {
            return "UpdateReadReceipt";
        }
    };

    private final UpdateReadReceiptMutation.Variables variables;

    /**
     * Both references must be non-null; a caller omits clear by passing Input.absent(), not null,
     * and a null argument fails in checkNotNull before Variables is built.
     */
    public UpdateReadReceiptMutation(@NotNull String conversationId, @NotNull Input<Boolean> clear) {
        Utils.checkNotNull(conversationId, "conversationId == null");
        Utils.checkNotNull(clear, "clear == null");
        this.variables = new UpdateReadReceiptMutation.Variables(conversationId, clear);
    }

    public String operationId() {
        return OPERATION_ID;
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    public UpdateReadReceiptMutation.Variables variables() {
        return this.variables;
    }

    /**
     * Returns a fresh mapper on each call; the mapper holds only reusable nested mappers, no
     * per-response state.
     */
    public ResponseFieldMapper<UpdateReadReceiptMutation.Data> responseFieldMapper() {
        return new UpdateReadReceiptMutation.Data.Mapper();
    }

    /**
     * The raw data type and the wrapped type are the same class, so the data passes through
     * unchanged.
     */
    public UpdateReadReceiptMutation.Data wrapData(UpdateReadReceiptMutation.Data data) {
        return data;
    }

    public static Builder builder() {
        return new Builder();
    }

    public OperationName name() {
        return OPERATION_NAME;
    }

    /**
     * Holds the bound arguments and builds valueMap once in the constructor, so valueMap and
     * marshaller follow the same inclusion rule for clear.
     */
    public static final class Variables extends Operation.Variables {
        @NotNull
        private final String conversationId;

        private final Input<Boolean> clear;

        /**
         * LinkedHashMap keeps insertion order, so conversationId always precedes clear; transient
         * keeps the map out of Java serialization.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap();

        Variables(@NotNull String conversationId, Input<Boolean> clear) {
            this.conversationId = conversationId;
            this.clear = clear;
            valueMap.put("conversationId", conversationId);
            // defined separates "not given" from "given as null": Builder.clear(null) yields a
            // defined Input holding null, so "clear" maps to null, while never setting clear
            // leaves Input.absent() and the key is left out.
            if (clear.defined) {
                valueMap.put("clear", clear.value);
            }
        }

        @NotNull
        public String conversationId() {
            return conversationId;
        }

        public Input<Boolean> clear() {
            return clear;
        }

        /**
         * Read-only view, so callers cannot alter the map that the constructor built.
         */
        public Map<String, Object> valueMap() {
            return Collections.unmodifiableMap(valueMap);
        }

        /**
         * conversationId is written with CustomType.ID to match its GraphQL type ID!, and clear is
         * skipped when undefined, the same rule the constructor applies to valueMap.
         */
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                public void marshal(InputFieldWriter writer) throws IOException {
                    writer.writeCustom("conversationId", CustomType.ID, conversationId);
                    if (clear.defined) {
                        writer.writeBoolean("clear", clear.value);
                    }
                }
            };
        }
    }

    /**
     * conversationId has no default and is checked only in build(); clear starts as absent, so an
     * untouched builder omits the variable.
     */
    public static final class Builder {
        @NotNull
        private String conversationId;

        private Input<Boolean> clear = Input.absent();

        Builder() {
        }

        public Builder conversationId(@NotNull String conversationId) {
            this.conversationId = conversationId;
            return this;
        }

        /**
         * Wraps a nullable Boolean, so null here sends an explicit null rather than omitting the
         * argument.
         */
        public Builder clear(@Nullable Boolean clear) {
            this.clear = Input.fromNullable(clear);
            return this;
        }

        /**
         * Takes an Input directly, for example Input.absent() to drop a clear value set earlier; a
         * null reference is rejected at once.
         */
        public Builder clearInput(@NotNull Input<Boolean> clear) {
            this.clear = Utils.checkNotNull(clear, "clear == null");
            return this;
        }

        /**
         * Checking here makes a missing conversationId fail when build() is called, with a named
         * message.
         */
        public UpdateReadReceiptMutation build() {
            Utils.checkNotNull(conversationId, "conversationId == null");
            return new UpdateReadReceiptMutation(conversationId, clear);
        }
    }

    public static class Data implements Operation.Data {
        /**
         * Single root field, nullable (true), whose arguments refer to the variables
         * conversationId and clear by name; Mapper and marshaller both address it as index 0.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forObject("updateReadReceipt", "updateReadReceipt", new UnmodifiableMapBuilder<String, Object>(2)
                        .put("conversationId", new UnmodifiableMapBuilder<String, Object>(2)
                                .put("kind", "Variable")
                                .put("variableName", "conversationId")
                                .build())
                        .put("clear", new UnmodifiableMapBuilder<String, Object>(2)
                                .put("kind", "Variable")
                                .put("variableName", "clear")
                                .build())
                        .build(), true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nullable
        final UpdateReadReceipt updateReadReceipt;

        /**
         * Caches the first toString result; the fields it prints are final, so the cached text
         * never goes stale.
         */
        private volatile transient String $toString;

        private volatile transient int $hashCode;

        /**
         * A separate flag is needed because a computed hash can legitimately be 0; threads racing
         * here may compute it twice, but they store the same value.
         */
        private volatile transient boolean $hashCodeMemoized;

        public Data(@Nullable UpdateReadReceipt updateReadReceipt) {
            this.updateReadReceipt = updateReadReceipt;
        }

        @Nullable
        public UpdateReadReceipt updateReadReceipt() {
            return updateReadReceipt;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    // A null child is written as a null object instead of calling a marshaller.
                    writer.writeObject($responseFields[0], updateReadReceipt != null ? updateReadReceipt.marshaller() : null);
                }
            };
        }

        public String toString() {
            if ($toString == null) {
                $toString = "Data{"
                        + "updateReadReceipt=" + updateReadReceipt
                        + "}";
            }
            return $toString;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof Data) {
                Data that = (Data) o;
                // Compares null-safely, so two Data holding null are equal.
                return ((this.updateReadReceipt == null) ? (that.updateReadReceipt == null) : this.updateReadReceipt.equals(that.updateReadReceipt));
            }
            return false;
        }

        public int hashCode() {
            if (!$hashCodeMemoized) {
                // Starts at 1, multiplies by 1000003, then XORs the field hash; with a null child
                // the result is 1 * 1000003 ^ 0 = 1000003.
                int h = 1;
                h *= 1000003;
                h ^= (updateReadReceipt == null) ? 0 : updateReadReceipt.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * Created once per Data.Mapper and reused for every response it maps.
             */
            final UpdateReadReceipt.Mapper updateReadReceiptFieldMapper = new UpdateReadReceipt.Mapper();

            public Data map(ResponseReader reader) {
                // The ObjectReader hands the nested reader for updateReadReceipt to the reused
                // child mapper.
                final UpdateReadReceipt updateReadReceipt = reader.<UpdateReadReceipt>readObject($responseFields[0], new ResponseReader.ObjectReader<UpdateReadReceipt>() {
                    public UpdateReadReceipt read(ResponseReader reader) {
                        return updateReadReceiptFieldMapper.map(reader);
                    }
                });
                return new Data(updateReadReceipt);
            }
        }
    }

    public static class UpdateReadReceipt {
        /**
         * Index 0 is the required __typename and index 1 the nullable conversation; the mapper,
         * marshaller and argument order all depend on this order.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forObject("conversation", "conversation", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @NotNull
        final String __typename;

        @Nullable
        final Conversation conversation;

        private volatile transient String $toString;

        private volatile transient int $hashCode;

        private volatile transient boolean $hashCodeMemoized;

        public UpdateReadReceipt(@NotNull String __typename, @Nullable Conversation conversation) {
            // __typename is required and fails fast on null, which lets equals and hashCode call
            // its methods without null checks.
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.conversation = conversation;
        }

        @NotNull
        public String __typename() {
            return __typename;
        }

        @Nullable
        public Conversation conversation() {
            return conversation;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], __typename);
                    writer.writeObject($responseFields[1], conversation != null ? conversation.marshaller() : null);
                }
            };
        }

        public String toString() {
            if ($toString == null) {
                $toString = "UpdateReadReceipt{"
                        + "__typename=" + __typename + ", "
                        + "conversation=" + conversation
                        + "}";
            }
            return $toString;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof UpdateReadReceipt) {
                UpdateReadReceipt that = (UpdateReadReceipt) o;
                // __typename is never null after construction, so it is compared directly, while
                // conversation needs the null-safe branch.
                return this.__typename.equals(that.__typename)
                        && ((this.conversation == null) ? (that.conversation == null) : this.conversation.equals(that.conversation));
            }
            return false;
        }

        public int hashCode() {
            if (!$hashCodeMemoized) {
                // Same scheme as Data but folded over two fields: ((1 * 1000003) ^ h(__typename))
                // * 1000003 ^ h(conversation), with 0 for a null conversation.
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= (conversation == null) ? 0 : conversation.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<UpdateReadReceipt> {
            final Conversation.Mapper conversationFieldMapper = new Conversation.Mapper();

            public UpdateReadReceipt map(ResponseReader reader) {
                // Reads fields in $responseFields order; a null __typename from the reader makes
                // the constructor throw.
                final String __typename = reader.readString($responseFields[0]);
                final Conversation conversation = reader.<Conversation>readObject($responseFields[1], new ResponseReader.ObjectReader<Conversation>() {
                    public Conversation read(ResponseReader reader) {
                        return conversationFieldMapper.map(reader);
                    }
                });
                return new UpdateReadReceipt(__typename, conversation);
            }
        }
    }

    public static class Conversation {
        /**
         * Both fields are required strings; id is read as a plain string, not through
         * CustomType.ID.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("id", "id", null, false, Collections.<ResponseField.Condition>emptyList())
        };

        @NotNull
        final String __typename;

        @NotNull
        final String id;

        private volatile transient String $toString;

        private volatile transient int $hashCode;

        private volatile transient boolean $hashCodeMemoized;

        public Conversation(@NotNull String __typename, @NotNull String id) {
            // Both fields are checked, so equals and hashCode can dereference them freely.
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.id = Utils.checkNotNull(id, "id == null");
        }

        @NotNull
        public String __typename() {
            return __typename;
        }

        @NotNull
        public String id() {
            return id;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], __typename);
                    writer.writeString($responseFields[1], id);
                }
            };
        }

        public String toString() {
            if ($toString == null) {
                $toString = "Conversation{"
                        + "__typename=" + __typename + ", "
                        + "id=" + id
                        + "}";
            }
            return $toString;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof Conversation) {
                Conversation that = (Conversation) o;
                return this.__typename.equals(that.__typename)
                        && this.id.equals(that.id);
            }
            return false;
        }

        /**
         * Folds __typename and then id with the same multiply-and-XOR steps as the other classes,
         * so swapping the two values generally changes the result.
         */
        public int hashCode() {
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= id.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Conversation> {
            /**
             * Reads __typename, then id; if either is missing, the constructor rejects it rather
             * than building a partial Conversation.
             */
            public Conversation map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                final String id = reader.readString($responseFields[1]);
                return new Conversation(__typename, id);
            }
        }
    }
}

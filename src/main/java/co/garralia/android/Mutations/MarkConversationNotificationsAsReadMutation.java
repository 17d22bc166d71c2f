/*
 * Defines one GraphQL mutation for the Apollo Android client: it holds the conversation ID input,
 * supplies the fixed operation text and identifier, and turns the server response into an
 * immutable object tree. A caller creates the operation through the constructor or through
 * Builder; both reject a null ID and store it in Variables, which writes it as an ID-typed input
 * and exposes it as a read-only map. On response, Data.Mapper reads the top-level field and hands
 * off down a chain of nested mappers, MarkConversationNotificationsAsRead to Conversation to
 * Merchant, each reading its own $responseFields by index. Each response class can also write
 * itself back out through its marshaller, and caches its string form and hash code after first
 * use.
 */
package co.garralia.android.Mutations;

import co.garralia.android.type.CustomType;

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

public final class MarkConversationNotificationsAsReadMutation
        implements Mutation<MarkConversationNotificationsAsReadMutation.Data, MarkConversationNotificationsAsReadMutation.Data, MarkConversationNotificationsAsReadMutation.Variables> {

    /**
     * Constant identifier returned by operationId() for this exact operation text.
     */
    public static final String OPERATION_ID = "80647107543a7881dfad2c14f38fe71987a64d246b00f829e2899d2bd072bd37";
    /**
     * Operation text sent to the server. Its selection set must stay in step with the
     * $responseFields arrays below, because the mappers read exactly the fields requested here.
     * The single $conversationId variable matches the key that Variables puts in its map.
     */
    public static final String QUERY_DOCUMENT = "mutation MarkConversationNotificationsAsRead($conversationId: ID!) {\n  markConversationNotificationsAsRead(conversationId: $conversationId) {\n    __typename\n    conversation {\n      __typename\n      id\n      hasUnreadNotificationsForCurrentUser\n      merchant {\n        __typename\n        id\n      }\n    }\n  }\n}";
    /**
     * Anonymous OperationName returned by name(); its only job is to report the operation's name
     * string.
     */
    public static final OperationName OPERATION_NAME = new OperationName() {
        public String name()
        {
            return "MarkConversationNotificationsAsRead";
        }
    };
    /**
     * Set once in the constructor and never replaced, so variables() returns the same instance on
     * every call.
     */
    private final Variables variables;

    /**
     * Fluent alternative to the constructor; Builder.build applies the same null check before
     * constructing.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Utils.checkNotNull throws a NullPointerException with the given message when the ID is null,
     * so no instance can exist without a conversation ID.
     */
    public MarkConversationNotificationsAsReadMutation(@NotNull String conversationId) {
        Utils.checkNotNull(conversationId, "conversationId == null");
        this.variables = new Variables(conversationId);
    }

    public String operationId() {
        return OPERATION_ID;
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    public Variables variables() {
        return this.variables;
    }

    /**
     * Returns a new Data.Mapper on each call, and each mapper builds its own nested mapper chain,
     * so separate calls share no mapper objects.
     */
    public ResponseFieldMapper<Data> responseFieldMapper() {
        return new Data.Mapper();
    }

    public OperationName name() {
        return OPERATION_NAME;
    }

    /**
     * The data type and the wrapped type are the same here, so the response object passes through
     * unchanged.
     */
    public MarkConversationNotificationsAsReadMutation.Data wrapData(MarkConversationNotificationsAsReadMutation.Data data) {
        return data;
    }

    /**
     * Root of the response tree. Its only field is declared nullable, unlike every nested field,
     * so a response whose markConversationNotificationsAsRead is null still maps to a Data holding
     * null instead of failing.
     */
    public static class Data implements Operation.Data {
        /**
         * The argument map marks conversationId as a reference to the operation variable named
         * conversationId rather than a literal value. The true flag marks the field as optional,
         * matching the nullable field below.
         */
        static final ResponseField[] $responseFields = new ResponseField[]{ResponseField.forObject("markConversationNotificationsAsRead", "markConversationNotificationsAsRead", new UnmodifiableMapBuilder<String, Object>(1).put("conversationId", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "conversationId").build()).build(), true, Collections.emptyList())};
        @Nullable
        final MarkConversationNotificationsAsRead markConversationNotificationsAsRead;

        /**
         * Caches for toString and hashCode. Transient keeps them out of serialization, and
         * volatile makes a value computed on one thread visible to others; a race only recomputes
         * the same value, since every input field is final.
         */
        private transient volatile String $toString;
        private transient volatile int $hashCode;
        private transient volatile boolean $hashCodeMemoized;

        /**
         * No null check here, unlike the nested classes, because this field may be null.
         */
        public Data(@Nullable MarkConversationNotificationsAsRead markConversationNotificationsAsRead) {
            this.markConversationNotificationsAsRead = markConversationNotificationsAsRead;
        }

        @Nullable
        public MarkConversationNotificationsAsRead markConversationNotificationsAsRead() {
            return this.markConversationNotificationsAsRead;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    // A null child is written as null instead of calling marshaller() on it, which
                    // would throw.
                    writer.writeObject($responseFields[0], Data.this.markConversationNotificationsAsRead != null ? Data.this.markConversationNotificationsAsRead.marshaller() : null);
                }
            };
        }

        public String toString() {
            // Built on first call and reused afterward; the cache stays valid because the only
            // field is final.
            if (this.$toString == null) {
                this.$toString = "Data{markConversationNotificationsAsRead=" + this.markConversationNotificationsAsRead + "}";
            }

            return this.$toString;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (o instanceof Data) {
                Data that = (Data) o;
                // Null-aware comparison: two Data objects with null children are equal; otherwise
                // the child's equals decides.
                return this.markConversationNotificationsAsRead == null ? that.markConversationNotificationsAsRead == null : this.markConversationNotificationsAsRead.equals(that.markConversationNotificationsAsRead);
            } else {
                return false;
            }
        }

        public int hashCode() {
            // A separate flag is used instead of testing $hashCode against zero, because zero is a
            // possible hash. Example: with a null child, h becomes 1 * 1000003 = 1000003, then
            // 1000003 ^ 0 stays 1000003.
            if (!this.$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= this.markConversationNotificationsAsRead == null ? 0 : this.markConversationNotificationsAsRead.hashCode();
                this.$hashCode = h;
                this.$hashCodeMemoized = true;
            }

            return this.$hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * Created along with this mapper and reused for every map call on it.
             */
            final MarkConversationNotificationsAsRead.Mapper markConversationNotificationsAsReadFieldMapper = new MarkConversationNotificationsAsRead.Mapper();

            public Data map(ResponseReader reader) {
                // The ObjectReader passes the nested reader to the child mapper, which reads the
                // fields inside markConversationNotificationsAsRead.
                MarkConversationNotificationsAsRead markConversationNotificationsAsRead = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<MarkConversationNotificationsAsRead>() {
                    public MarkConversationNotificationsAsRead read(ResponseReader reader) {
                        return Mapper.this.markConversationNotificationsAsReadFieldMapper.map(reader);
                    }
                });
                return new Data(markConversationNotificationsAsRead);
            }
        }
    }

    /**
     * Payload of the mutation field. Both members are required: the constructor throws on a null
     * __typename or conversation, so a response missing either fails during mapping.
     */
    public static class MarkConversationNotificationsAsRead {
        /**
         * Order matters: the marshaller and Mapper address these entries by index, 0 for
         * __typename and 1 for conversation.
         */
        static final ResponseField[] $responseFields = new ResponseField[]{ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()), ResponseField.forObject("conversation", "conversation", null, false, Collections.emptyList())};
        @NotNull
        final String __typename;
        @NotNull
        final Conversation conversation;
        private transient volatile String $toString;
        private transient volatile int $hashCode;
        private transient volatile boolean $hashCodeMemoized;

        public MarkConversationNotificationsAsRead(@NotNull String __typename, @NotNull Conversation conversation) {
            // checkNotNull returns its argument, so the check and the assignment happen in one
            // step.
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.conversation = Utils.checkNotNull(conversation, "conversation == null");
        }

        @NotNull
        public String __typename() {
            return this.__typename;
        }

        @NotNull
        public Conversation conversation() {
            return this.conversation;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], MarkConversationNotificationsAsRead.this.__typename);
                    // conversation is never null after construction, so its marshaller is called
                    // without the null guard used in Data.
                    writer.writeObject($responseFields[1], MarkConversationNotificationsAsRead.this.conversation.marshaller());
                }
            };
        }

        public String toString() {
            if (this.$toString == null) {
                this.$toString = "MarkConversationNotificationsAsRead{__typename=" + this.__typename + ", conversation=" + this.conversation + "}";
            }

            return this.$toString;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (o instanceof MarkConversationNotificationsAsRead) {
                MarkConversationNotificationsAsRead that = (MarkConversationNotificationsAsRead) o;
                // No null checks are needed because the constructor rejects nulls for both fields.
                return this.__typename.equals(that.__typename) && this.conversation.equals(that.conversation);
            } else {
                return false;
            }
        }

        /**
         * Folds each field in turn by multiplying by 1000003 and XOR-ing in the field's hash. With
         * type-name hash t and conversation hash c, the result is ((1000003 ^ t) * 1000003) ^ c,
         * in int arithmetic that wraps on overflow.
         */
        public int hashCode() {
            if (!this.$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= this.__typename.hashCode();
                h *= 1000003;
                h ^= this.conversation.hashCode();
                this.$hashCode = h;
                this.$hashCodeMemoized = true;
            }

            return this.$hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<MarkConversationNotificationsAsRead> {
            final Conversation.Mapper conversationFieldMapper = new Conversation.Mapper();

            /**
             * Reads fields in the same order as $responseFields; a null __typename or conversation
             * from the reader reaches the constructor and throws there.
             */
            public MarkConversationNotificationsAsRead map(ResponseReader reader) {
                String __typename = reader.readString($responseFields[0]);
                Conversation conversation = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<Conversation>() {
                    public Conversation read(ResponseReader reader) {
                        return Mapper.this.conversationFieldMapper.map(reader);
                    }
                });
                return new MarkConversationNotificationsAsRead(__typename, conversation);
            }
        }
    }

    /**
     * Conversation state as returned by the server after the mutation, including whether unread
     * notifications remain for the current user.
     */
    public static class Conversation {
        /**
         * Index map used by the marshaller and Mapper: 0 __typename, 1 id, 2
         * hasUnreadNotificationsForCurrentUser, 3 merchant. All four are marked required.
         */
        static final ResponseField[] $responseFields = new ResponseField[]{ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()), ResponseField.forString("id", "id", null, false, Collections.emptyList()), ResponseField.forBoolean("hasUnreadNotificationsForCurrentUser", "hasUnreadNotificationsForCurrentUser", null, false, Collections.emptyList()), ResponseField.forObject("merchant", "merchant", null, false, Collections.emptyList())};
        @NotNull
        final String __typename;
        @NotNull
        final String id;
        /**
         * Primitive field, so the constructor has no null check for it.
         */
        final boolean hasUnreadNotificationsForCurrentUser;
        @NotNull
        final Merchant merchant;
        private transient volatile String $toString;
        private transient volatile int $hashCode;
        private transient volatile boolean $hashCodeMemoized;

        public Conversation(@NotNull String __typename, @NotNull String id, boolean hasUnreadNotificationsForCurrentUser, @NotNull Merchant merchant) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.id = Utils.checkNotNull(id, "id == null");
            this.hasUnreadNotificationsForCurrentUser = hasUnreadNotificationsForCurrentUser;
            this.merchant = Utils.checkNotNull(merchant, "merchant == null");
        }

        @NotNull
        public String __typename() {
            return this.__typename;
        }

        @NotNull
        public String id() {
            return this.id;
        }

        public boolean hasUnreadNotificationsForCurrentUser() {
            return this.hasUnreadNotificationsForCurrentUser;
        }

        @NotNull
        public Merchant merchant() {
            return this.merchant;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], Conversation.this.__typename);
                    writer.writeString($responseFields[1], Conversation.this.id);
                    writer.writeBoolean($responseFields[2], Conversation.this.hasUnreadNotificationsForCurrentUser);
                    writer.writeObject($responseFields[3], Conversation.this.merchant.marshaller());
                }
            };
        }

        public String toString() {
            if (this.$toString == null) {
                this.$toString = "Conversation{__typename=" + this.__typename + ", id=" + this.id + ", hasUnreadNotificationsForCurrentUser=" + this.hasUnreadNotificationsForCurrentUser + ", merchant=" + this.merchant + "}";
            }

            return this.$toString;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (o instanceof Conversation) {
                Conversation that = (Conversation) o;
                // The boolean is compared with ==, while the object fields use equals.
                return this.__typename.equals(that.__typename) && this.id.equals(that.id) && this.hasUnreadNotificationsForCurrentUser == that.hasUnreadNotificationsForCurrentUser && this.merchant.equals(that.merchant);
            } else {
                return false;
            }
        }

        public int hashCode() {
            if (!this.$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= this.__typename.hashCode();
                h *= 1000003;
                h ^= this.id.hashCode();
                h *= 1000003;
                // Boolean's hash is 1231 for true and 1237 for false, so the flag changes the hash
                // even when every other field is equal.
                h ^= Boolean.valueOf(this.hasUnreadNotificationsForCurrentUser).hashCode();
                h *= 1000003;
                h ^= this.merchant.hashCode();
                this.$hashCode = h;
                this.$hashCodeMemoized = true;
            }

            return this.$hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Conversation> {
            final Merchant.Mapper merchantFieldMapper = new Merchant.Mapper();

            public Conversation map(ResponseReader reader) {
                String __typename = reader.readString($responseFields[0]);
                String id = reader.readString($responseFields[1]);
                // readBoolean yields a boxed Boolean that is unboxed into the primitive here, so a
                // null value would throw before the constructor runs.
                boolean hasUnreadNotificationsForCurrentUser = reader.readBoolean($responseFields[2]);
                // Merchant is read from its own nested reader by the mapper created with this one.
                Merchant merchant = reader.readObject($responseFields[3], new ResponseReader.ObjectReader<Merchant>() {
                    public Merchant read(ResponseReader reader) {
                        return Mapper.this.merchantFieldMapper.map(reader);
                    }
                });
                return new Conversation(__typename, id, hasUnreadNotificationsForCurrentUser, merchant);
            }
        }
    }

    /**
     * Innermost level of the response tree, holding only the type name and ID, with no nested
     * object.
     */
    public static class Merchant {
        /**
         * Index map for the marshaller and Mapper: 0 __typename, 1 id.
         */
        static final ResponseField[] $responseFields = new ResponseField[]{ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()), ResponseField.forString("id", "id", null, false, Collections.emptyList())};
        @NotNull
        final String __typename;
        @NotNull
        final String id;
        private transient volatile String $toString;
        private transient volatile int $hashCode;
        private transient volatile boolean $hashCodeMemoized;

        public Merchant(@NotNull String __typename, @NotNull String id) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.id = Utils.checkNotNull(id, "id == null");
        }

        @NotNull
        public String __typename() {
            return this.__typename;
        }

        @NotNull
        public String id() {
            return this.id;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    // Writes in the same index order that Mapper reads.
                    writer.writeString($responseFields[0], Merchant.this.__typename);
                    writer.writeString($responseFields[1], Merchant.this.id);
                }
            };
        }

        public String toString() {
            if (this.$toString == null) {
                this.$toString = "Merchant{__typename=" + this.__typename + ", id=" + this.id + "}";
            }

            return this.$toString;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (o instanceof Merchant) {
                Merchant that = (Merchant) o;
                return this.__typename.equals(that.__typename) && this.id.equals(that.id);
            } else {
                return false;
            }
        }

        public int hashCode() {
            if (!this.$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= this.__typename.hashCode();
                h *= 1000003;
                h ^= this.id.hashCode();
                this.$hashCode = h;
                this.$hashCodeMemoized = true;
            }

            return this.$hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Merchant> {
            /**
             * This mapper holds no state and no child mapper, because Merchant has no object
             * fields.
             */
            public Merchant map(ResponseReader reader) {
                String __typename = reader.readString($responseFields[0]);
                String id = reader.readString($responseFields[1]);
                return new Merchant(__typename, id);
            }
        }
    }

    /**
     * Mutable collector for the single input. The setter may be called repeatedly, with the last
     * value winning, and nothing is checked until build.
     */
    public static final class Builder {
        @NotNull
        private String conversationId;

        Builder() {
        }

        /**
         * Returns this so calls can be chained before build().
         */
        public Builder conversationId(@NotNull String conversationId) {
            this.conversationId = conversationId;
            return this;
        }

        public MarkConversationNotificationsAsReadMutation build() {
            // Checks here as well as in the constructor, so a builder whose conversationId was
            // never set fails at build time with the same message.
            Utils.checkNotNull(this.conversationId, "conversationId == null");
            return new MarkConversationNotificationsAsReadMutation(this.conversationId);
        }
    }

    /**
     * Holds the input in two forms: the typed field used by the marshaller, and a map keyed by the
     * GraphQL variable name returned by valueMap.
     */
    public static final class Variables extends Operation.Variables {
        @NotNull
        private final String conversationId;
        /**
         * LinkedHashMap keeps insertion order. It is filled once in the constructor and not
         * modified afterward.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        /**
         * Package-private, so outside code obtains Variables only through the operation, whose
         * constructor has already rejected a null ID; no check is repeated here.
         */
        Variables(@NotNull String conversationId) {
            this.conversationId = conversationId;
            this.valueMap.put("conversationId", conversationId);
        }

        @NotNull
        public String conversationId() {
            return this.conversationId;
        }

        public Map<String, Object> valueMap() {
            // Wraps the map in a read-only view on each call, so callers cannot add or remove
            // variables.
            return Collections.unmodifiableMap(this.valueMap);
        }

        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                public void marshal(InputFieldWriter writer) throws IOException {
                    // Written as the custom scalar CustomType.ID rather than a plain string,
                    // matching the ID! type declared for $conversationId in QUERY_DOCUMENT; the
                    // key must equal that variable name.
                    writer.writeCustom("conversationId", CustomType.ID, Variables.this.conversationId);
                }
            };
        }
    }
}

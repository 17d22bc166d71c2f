/*
 * Holds the optional fields of a user as a GraphQL input object and turns them into request
 * variables. Callers fill a Builder, and build() passes its ten Input wrappers to the constructor.
 * Each Input records whether the field was set at all, apart from its value. marshaller() reads
 * those flags, so fields never set are left out of the request and fields set to null go out as
 * null. hashCode() is computed once, cached, and uses the same ten fields as equals().
 */
package co.garralia.android.type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable once built; every field is a non-null Input wrapper, whose value may still be null.
 */
public final class UserAttributes implements InputType {
  private final @NotNull Input<String> firstName;

  private final @NotNull Input<String> lastName;

  private final @NotNull Input<String> email;

  private final @NotNull Input<String> phoneNumber;

  private final @NotNull Input<String> city;

  private final @NotNull Input<String> state;

  private final @NotNull Input<String> employer;

  private final @NotNull Input<List<String>> assignedTopicIds;

  private final @NotNull Input<String> role;

  private final @NotNull Input<String> password;

  /**
   * Cached result of hashCode(); it is only meaningful once hashCodeMemoized is true.
   */
  private transient volatile int hashCode;

  /**
   * Set after hashCode is written, so a thread that reads true also sees the stored hash; two
   * threads may both compute it, but they get the same value.
   */
  private transient volatile boolean hashCodeMemoized;

  /**
   * Package-private, so outside code gets instances only through builder().build().
   */
  UserAttributes(@NotNull Input<String> firstName, @NotNull Input<String> lastName,
      @NotNull Input<String> email, @NotNull Input<String> phoneNumber, @NotNull Input<String> city,
      @NotNull Input<String> state, @NotNull Input<String> employer,
      @NotNull Input<List<String>> assignedTopicIds, @NotNull Input<String> role,
      @NotNull Input<String> password) {
    this.firstName = firstName;
    this.lastName = lastName;
    this.email = email;
    this.phoneNumber = phoneNumber;
    this.city = city;
    this.state = state;
    this.employer = employer;
    this.assignedTopicIds = assignedTopicIds;
    this.role = role;
    this.password = password;
  }

  /**
   * Returns null both when firstName was never set and when it was set to null; only the Input
   * wrapper keeps those cases apart, and the other getters below behave the same way.
   */
  public @Nullable String firstName() {
    return this.firstName.value;
  }

  public @Nullable String lastName() {
    return this.lastName.value;
  }

  public @Nullable String email() {
    return this.email.value;
  }

  public @Nullable String phoneNumber() {
    return this.phoneNumber.value;
  }

  public @Nullable String city() {
    return this.city.value;
  }

  public @Nullable String state() {
    return this.state.value;
  }

  public @Nullable String employer() {
    return this.employer.value;
  }

  public @Nullable List<String> assignedTopicIds() {
    return this.assignedTopicIds.value;
  }

  public @Nullable String role() {
    return this.role.value;
  }

  public @Nullable String password() {
    return this.password.value;
  }

  @Override
  public InputFieldMarshaller marshaller() {
    // The writer's calls come in a fixed field order; a field is written only when its Input is
    // defined, and a defined null value is written as null rather than skipped.
    return new InputFieldMarshaller() {
      @Override
      public void marshal(final InputFieldWriter writer) throws IOException {
        if (firstName.defined) {
          writer.writeString("firstName", firstName.value);
        }
        if (lastName.defined) {
          writer.writeString("lastName", lastName.value);
        }
        if (email.defined) {
          writer.writeString("email", email.value);
        }
        if (phoneNumber.defined) {
          writer.writeString("phoneNumber", phoneNumber.value);
        }
        if (city.defined) {
          writer.writeString("city", city.value);
        }
        if (state.defined) {
          writer.writeString("state", state.value);
        }
        if (employer.defined) {
          writer.writeString("employer", employer.value);
        }
        if (assignedTopicIds.defined) {
          // A null list is written as a null value with no ListWriter; the ListWriter, whose loop
          // would fail on a null list, is made only when there are items to iterate.
          writer.writeList("assignedTopicIds", assignedTopicIds.value != null ? new InputFieldWriter.ListWriter() {
            @Override
            public void write(InputFieldWriter.ListItemWriter listItemWriter) throws IOException {
              for (String $item : assignedTopicIds.value) {
                // Each topic id goes out as the ID custom scalar, which CustomType maps to a
                // String.
                listItemWriter.writeCustom(CustomType.ID, $item);
              }
            }
          } : null);
        }
        if (role.defined) {
          writer.writeString("role", role.value);
        }
        if (password.defined) {
          writer.writeString("password", password.value);
        }
      }
    };
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public int hashCode() {
    // Mixes the ten field hashes in turn: multiply by 1000003, then XOR the next hash. Starting
    // from h = 1, the first step gives 1000003 ^ firstName.hashCode(). The int products may
    // overflow and wrap, which Java defines and which is harmless here.
    if (!hashCodeMemoized) {
      int h = 1;
      h *= 1000003;
      h ^= firstName.hashCode();
      h *= 1000003;
      h ^= lastName.hashCode();
      h *= 1000003;
      h ^= email.hashCode();
      h *= 1000003;
      h ^= phoneNumber.hashCode();
      h *= 1000003;
      h ^= city.hashCode();
      h *= 1000003;
      h ^= state.hashCode();
      h *= 1000003;
      h ^= employer.hashCode();
      h *= 1000003;
      h ^= assignedTopicIds.hashCode();
      h *= 1000003;
      h ^= role.hashCode();
      h *= 1000003;
      h ^= password.hashCode();
      // hashCode is stored before the flag is set, which is what makes a true flag safe to trust
      // on other threads.
      hashCode = h;
      hashCodeMemoized = true;
    }
    return hashCode;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UserAttributes) {
      UserAttributes that = (UserAttributes) o;
      // Compares the Input wrappers rather than the bare values. It covers the same ten fields as
      // hashCode(), so equal objects always hash alike.
      return this.firstName.equals(that.firstName)
           && this.lastName.equals(that.lastName)
           && this.email.equals(that.email)
           && this.phoneNumber.equals(that.phoneNumber)
           && this.city.equals(that.city)
           && this.state.equals(that.state)
           && this.employer.equals(that.employer)
           && this.assignedTopicIds.equals(that.assignedTopicIds)
           && this.role.equals(that.role)
           && this.password.equals(that.password);
    }
    return false;
  }

  /**
   * Mutable and not thread-safe; each setter returns this so calls can be chained before build().
   */
  public static final class Builder {
    /**
     * Every field starts absent, so a field the caller never sets is left out of the marshalled
     * request.
     */
    private @NotNull Input<String> firstName = Input.absent();

    private @NotNull Input<String> lastName = Input.absent();

    private @NotNull Input<String> email = Input.absent();

    private @NotNull Input<String> phoneNumber = Input.absent();

    private @NotNull Input<String> city = Input.absent();

    private @NotNull Input<String> state = Input.absent();

    private @NotNull Input<String> employer = Input.absent();

    private @NotNull Input<List<String>> assignedTopicIds = Input.absent();

    private @NotNull Input<String> role = Input.absent();

    private @NotNull Input<String> password = Input.absent();

    Builder() {
    }

    public Builder firstName(@Nullable String firstName) {
      // fromNullable marks the field as defined even for a null argument, so passing null sends an
      // explicit null instead of omitting the field.
      this.firstName = Input.fromNullable(firstName);
      return this;
    }

    public Builder lastName(@Nullable String lastName) {
      this.lastName = Input.fromNullable(lastName);
      return this;
    }

    public Builder email(@Nullable String email) {
      this.email = Input.fromNullable(email);
      return this;
    }

    public Builder phoneNumber(@Nullable String phoneNumber) {
      this.phoneNumber = Input.fromNullable(phoneNumber);
      return this;
    }

    public Builder city(@Nullable String city) {
      this.city = Input.fromNullable(city);
      return this;
    }

    public Builder state(@Nullable String state) {
      this.state = Input.fromNullable(state);
      return this;
    }

    public Builder employer(@Nullable String employer) {
      this.employer = Input.fromNullable(employer);
      return this;
    }

    /**
     * The list is stored as given; no copy is made here, so later changes to the caller's list are
     * seen at marshal time.
     */
    public Builder assignedTopicIds(@Nullable List<String> assignedTopicIds) {
      this.assignedTopicIds = Input.fromNullable(assignedTopicIds);
      return this;
    }

    public Builder role(@Nullable String role) {
      this.role = Input.fromNullable(role);
      return this;
    }

    public Builder password(@Nullable String password) {
      this.password = Input.fromNullable(password);
      return this;
    }

    /**
     * The Input variants let a caller pass a prepared wrapper, including an absent one to clear a
     * field set earlier. A null wrapper fails at once in checkNotNull instead of later in
     * marshal().
     */
    public Builder firstNameInput(@NotNull Input<String> firstName) {
      this.firstName = Utils.checkNotNull(firstName, "firstName == null");
      return this;
    }

    public Builder lastNameInput(@NotNull Input<String> lastName) {
      this.lastName = Utils.checkNotNull(lastName, "lastName == null");
      return this;
    }

    public Builder emailInput(@NotNull Input<String> email) {
      this.email = Utils.checkNotNull(email, "email == null");
      return this;
    }

    public Builder phoneNumberInput(@NotNull Input<String> phoneNumber) {
      this.phoneNumber = Utils.checkNotNull(phoneNumber, "phoneNumber == null");
      return this;
    }

    public Builder cityInput(@NotNull Input<String> city) {
      this.city = Utils.checkNotNull(city, "city == null");
      return this;
    }

    public Builder stateInput(@NotNull Input<String> state) {
      this.state = Utils.checkNotNull(state, "state == null");
      return this;
    }

    public Builder employerInput(@NotNull Input<String> employer) {
      this.employer = Utils.checkNotNull(employer, "employer == null");
      return this;
    }

    public Builder assignedTopicIdsInput(@NotNull Input<List<String>> assignedTopicIds) {
      this.assignedTopicIds = Utils.checkNotNull(assignedTopicIds, "assignedTopicIds == null");
      return this;
    }

    public Builder roleInput(@NotNull Input<String> role) {
      this.role = Utils.checkNotNull(role, "role == null");
      return this;
    }

    public Builder passwordInput(@NotNull Input<String> password) {
      this.password = Utils.checkNotNull(password, "password == null");
      return this;
    }

    /**
     * Can be called more than once; each call makes a new UserAttributes that shares the Builder's
     * current Input objects.
     */
    public UserAttributes build() {
      return new UserAttributes(firstName, lastName, email, phoneNumber, city, state, employer, assignedTopicIds, role, password);
    }
  }
}

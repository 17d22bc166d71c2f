// Build helper: runs Apollo's own compiler (apollo-compiler 1.0.2) on the IR JSON that apollo-codegen
// made from src/main/graphql, writing Java operation classes. Usage: ApolloGen <irFile> <outDir>
import com.apollographql.apollo.compiler.GraphQLCompiler;
import com.apollographql.apollo.compiler.NullableValueType;
import java.io.File;
import java.util.Collections;

public class ApolloGen {
    public static void main(String[] args) {
        new GraphQLCompiler().write(new GraphQLCompiler.Arguments(new File(args[0]), new File(args[1]),
                Collections.singletonMap("ISO8601DateTime", "java.lang.String"), NullableValueType.ANNOTATED,
                true, false, false, null, false, false, false));
    }
}

/**
 * An empty public class that declares no fields, constructors or methods.
 */
public class ValnoRoApiClientForGEMSDocs
{
}

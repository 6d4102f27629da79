package base;

/** Base of the JS SDK's models, which the bridge reads from and writes to JSON with Gson. */
public class BaseModel {
}

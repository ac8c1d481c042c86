package stubs;
// TEMP placeholder until the server branch lands
public class HttpServiceStandIn { public static int start() { return 0; } }

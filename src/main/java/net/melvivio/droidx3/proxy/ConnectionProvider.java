package net.melvivio.droidx3.proxy;

public interface ConnectionProvider {

	Connection openConnection() throws Exception;

	void closeConnection();
}

package stubserver;

import java.util.Map;

class PayJobs {

	static void register(Map<String, Server.Job> jobs) {
	}
}

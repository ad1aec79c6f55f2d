/*
 * Extends ClusterConfig so that custom tags travel in JSON as an object of key to value under
 * custom_tags. Each access converts between that map and the parent's KeyValue array, which stays
 * the only stored form: the getter builds a fresh map from the array and the setter rebuilds the
 * array from a map. Unknown JSON fields are dropped on read. main writes a small config to JSON
 * and then parses a sample cluster description into a new instance.
 */
package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Because unknown properties are ignored, a full cluster description can be read into this smaller
 * model without failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetClusterConfig extends ClusterConfig {

	/**
	 * Both accessors carry the custom_tags name because their method names, customTagsAsMap and
	 * customTagsFromMap, would not pair on their own; the shared name joins them into one JSON
	 * property for reading and writing.
	 */
	@JsonProperty("custom_tags")
	public Map<String, String> getCustomTagsAsMap() {
		KeyValue[] customTags = super.getCustomTags();
		// A null array gives a null map, so the tags are written as null rather than as an empty
		// object; an empty array gives an empty map.
		if (customTags == null) return null;

		// A new map is built on each call, so changes made to the returned map never reach the
		// stored array.
		Map<String, String> retVal = new HashMap<>();
		for (KeyValue tag : customTags) {
			// Entries that are null, or that have a null key or value, are skipped. With a
			// duplicate key the last value wins: entries (env, a) then (env, b) give {env=b}.
			if (tag == null || tag.getKey() == null || tag.getValue() == null) continue;
			retVal.put(tag.getKey(), tag.getValue());
		}
		return retVal;
	}

	@JsonProperty("custom_tags")
	public void setCustomTagsFromMap(Map<String, String> customTags) {
		// A null map sets the tags to null instead of to an empty array.
		if (customTags == null) {
			setCustomTags(null);
			return;
		}

		List<KeyValue> cTags = new ArrayList<>();
		Set<String> tagKeys = customTags.keySet();
	
		// Array order follows the map's key iteration order. A null value is kept here even though
		// the getter later drops it: {a=1, b=null} gives two entries but reads back as {a=1}.
		for (String key: tagKeys) {
			KeyValue keyValue = new KeyValue();
			keyValue.setKey(key);
			keyValue.setValue(customTags.get(key));
			cTags.add(keyValue);
		}
		
		// toArray with an empty typed array returns a new KeyValue array sized to the list.
		setCustomTags(cTags.toArray( new KeyValue[] {}));
	}

	/**
	 * Writes a config with a name and two tags to standard output, then reads a full cluster
	 * description and prints the result.
	 */
	public static void main(String[] args) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		GetClusterConfig config = new GetClusterConfig();
		config.setClusterName("Test");
		Map<String,String> cTags = new HashMap<>();
        cTags.put("myKey1", "myValue1");
        cTags.put("myKey2", "myValue2");
        // The tags go in through the map setter, so the map getter writes them as an object under
        // custom_tags.
        config.setCustomTagsFromMap(cTags);
        System.out.println(mapper.writeValueAsString(config));
        String json = "{\"cluster_id\":\"0614-202214-slink3\",\"custom_tags\":    {\n" + 
        		"      \"myKey1\": \"myValue1\",\n" + 
        		"      \"myKey2\": \"myValue2\"\n" + 
        		"    }\n" + 
        		",\n\"driver\":{\"public_dns\":\"driver.example\",\"node_id\":\"c816c5e5fae14467b26f4205db7920a6\",\"node_aws_attributes\":{\"is_spot\":false},\"instance_id\":\"i-01463ce3168a0355d\",\"start_timestamp\":1530112285471,\"host_private_ip\":\"10.210.245.112\",\"private_ip\":\"10.210.245.76\"},\"executors\":[{\"public_dns\":\"executor01.example\",\"node_id\":\"b4ff9221b76c422691ae30297666090e\",\"node_aws_attributes\":{\"is_spot\":true},\"instance_id\":\"i-02274b7ff23a5ce6b\",\"start_timestamp\":1530112285600,\"host_private_ip\":\"10.210.247.114\",\"private_ip\":\"10.210.244.44\"},{\"public_dns\":\"executor02.example\",\"node_id\":\"f7c7429e19cf448791e64a94d63e5f6e\",\"node_aws_attributes\":{\"is_spot\":true},\"instance_id\":\"i-0d12d15eed7732387\",\"start_timestamp\":1530112285612,\"host_private_ip\":\"10.210.246.128\",\"private_ip\":\"10.210.245.104\"},{\"public_dns\":\"executor03.example\",\"node_id\":\"89fc0c86266c4da486da66268f31720d\",\"node_aws_attributes\":{\"is_spot\":true},\"instance_id\":\"i-00633688f25e8ab4f\",\"start_timestamp\":1530112285516,\"host_private_ip\":\"10.210.246.241\",\"private_ip\":\"10.210.247.60\"},{\"public_dns\":\"executor04.example\",\"node_id\":\"af8019a2b97945998beeedbeccb90ca1\",\"node_aws_attributes\":{\"is_spot\":true},\"instance_id\":\"i-07ce5dd66356896d8\",\"start_timestamp\":1530112285564,\"host_private_ip\":\"10.210.244.115\",\"private_ip\":\"10.210.246.93\"},{\"public_dns\":\"executor05.example\",\"node_id\":\"223e5626bc0f46a88209ab65db5c9a69\",\"node_aws_attributes\":{\"is_spot\":true},\"instance_id\":\"i-0b9035aee3cf46a4f\",\"start_timestamp\":1530112285552,\"host_private_ip\":\"10.210.244.183\",\"private_ip\":\"10.210.247.253\"},{\"public_dns\":\"executor06.example\",\"node_id\":\"c71092171eb0481e895d5fd3698fd9fa\",\"node_aws_attributes\":{\"is_spot\":true},\"instance_id\":\"i-0c15d3f24d90bceac\",\"start_timestamp\":1530112285496,\"host_private_ip\":\"10.210.246.64\",\"private_ip\":\"10.210.246.45\"},{\"public_dns\":\"executor07.example\",\"node_id\":\"f88837ecadea456d8da3f66bec109c23\",\"node_aws_attributes\":{\"is_spot\":true},\"instance_id\":\"i-0bf433b58ed67e903\",\"start_timestamp\":1530112285636,\"host_private_ip\":\"10.210.245.209\",\"private_ip\":\"10.210.244.140\"},{\"public_dns\":\"executor08.example\",\"node_id\":\"0169c645df9844099fa5723e5ff66473\",\"node_aws_attributes\":{\"is_spot\":true},\"instance_id\":\"i-0f0834e8289b0547b\",\"start_timestamp\":1530112285659,\"host_private_ip\":\"10.210.246.144\",\"private_ip\":\"10.210.245.111\"},{\"public_dns\":\"executor09.example\",\"node_id\":\"2fdfea08733f4a609baae077718e4ee5\",\"node_aws_attributes\":{\"is_spot\":true},\"instance_id\":\"i-04abe13628c97132d\",\"start_timestamp\":1530112285576,\"host_private_ip\":\"10.210.246.209\",\"private_ip\":\"10.210.247.252\"},{\"public_dns\":\"executor10.example\",\"node_id\":\"45b4b52c930841feb4b7239e223244f9\",\"node_aws_attributes\":{\"is_spot\":false},\"instance_id\":\"i-0e7499e50d21640f5\",\"start_timestamp\":1530112285671,\"host_private_ip\":\"10.210.247.48\",\"private_ip\":\"10.210.244.14\"},{\"public_dns\":\"executor11.example\",\"node_id\":\"0f9c0622098946169023e69a0d48b3bc\",\"node_aws_attributes\":{\"is_spot\":true},\"instance_id\":\"i-08492cf2340625168\",\"start_timestamp\":1530112285588,\"host_private_ip\":\"10.210.247.199\",\"private_ip\":\"10.210.245.127\"},{\"public_dns\":\"executor12.example\",\"node_id\":\"8b694e6f626940129d643d4e974f74b7\",\"node_aws_attributes\":{\"is_spot\":true},\"instance_id\":\"i-0cdcec24c82d29bba\",\"start_timestamp\":1530112285647,\"host_private_ip\":\"10.210.246.214\",\"private_ip\":\"10.210.245.93\"},{\"public_dns\":\"executor13.example\",\"node_id\":\"a12a2220e03344ad8e5ecb023a199b7d\",\"node_aws_attributes\":{\"is_spot\":true},\"instance_id\":\"i-082a97a34681c9bb8\",\"start_timestamp\":1530112285540,\"host_private_ip\":\"10.210.247.193\",\"private_ip\":\"10.210.247.236\"},{\"public_dns\":\"executor14.example\",\"node_id\":\"c64b44a2cc1d4bb1b120c14cce974c42\",\"node_aws_attributes\":{\"is_spot\":true},\"instance_id\":\"i-010965b85d94bf91a\",\"start_timestamp\":1530112285624,\"host_private_ip\":\"10.210.245.99\",\"private_ip\":\"10.210.246.237\"},{\"public_dns\":\"executor15.example\",\"node_id\":\"ff482b731f0b4817a44c9418bde879e4\",\"node_aws_attributes\":{\"is_spot\":true},\"instance_id\":\"i-0cc9ea69964a3bbd8\",\"start_timestamp\":1530112285528,\"host_private_ip\":\"10.210.247.86\",\"private_ip\":\"10.210.245.142\"}],\"spark_context_id\":4022261809503693235,\"jdbc_port\":10000,\"cluster_name\":\"DemoCheapCluster\",\"spark_version\":\"4.1.x-scala2.11\",\"spark_conf\":{\"spark.databricks.delta.preview.enabled\":\"true\",\"spark.shuffle.consolidateFiles\":\"true\"},\"aws_attributes\":{\"zone_id\":\"us-west-2a\",\"instance_profile_arn\":\"arn:aws:iam::000000000000:instance-profile/databricks-k\",\"spot_bid_price_percent\":100},\"node_type_id\":\"m4.4xlarge\",\"driver_node_type_id\":\"m4.4xlarge\",\"autotermination_minutes\":30,\"enable_elastic_disk\":false,\"cluster_source\":\"UI\",\"state\":\"RUNNING\",\"state_message\":\"\",\"start_time\":1530110065329,\"terminated_time\":0,\"last_state_loss_time\":1530112314554,\"last_activity_time\":1530114057745,\"autoscale\":{\"min_workers\":15,\"max_workers\":16},\"cluster_memory_mb\":1048576,\"cluster_cores\":256.0,\"default_tags\":{\"Vendor\":\"Databricks\",\"Creator\":\"sample.user@company.example\",\"ClusterName\":\"DemoCheapCluster\",\"ClusterId\":\"0614-202214-slink3\"},\"creator_user_name\":\"sample.user@company.example\"}";
        // Fields of the sample that neither this class nor its parent maps are skipped rather than
        // failing. The custom_tags object goes through setCustomTagsFromMap.
        GetClusterConfig clusterConfig = mapper.readValue(json, GetClusterConfig.class);
        System.out.println(clusterConfig);
	}
}

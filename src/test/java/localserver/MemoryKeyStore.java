/*
 * Registers a JCA provider under the name "AndroidKeyStore" that offers a KeyStore and an AES
 * KeyGenerator, both reading and writing one static map. Once the generator has been initialised
 * with a KeyGenParameterSpec, generating a key puts a fresh 256-bit AES key in the map under the
 * spec's alias. The Store then looks up, lists, counts and deletes entries in that same map.
 * install() must run before the app asks for the provider, and it also empties the map so keys
 * from an earlier call don't carry over.
 */
package localserver;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the device's key store, which Robolectric doesn't have: "AndroidKeyStore" keeps the
 * AES keys its generator makes in memory, under the alias of their KeyGenParameterSpec.
 */
public final class MemoryKeyStore extends Provider {
	/**
	 * Static, so every Generator and Store instance the provider framework creates sees the same
	 * keys; only install() empties it.
	 */
	private static final Map<String, Key> keys = new HashMap<>();

	private MemoryKeyStore() {
		super("AndroidKeyStore", "1", "keys in memory");
		// The framework creates these classes by name through reflection, which is why Generator
		// and Store are public static nested classes.
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", Generator.class.getName());
	}

	/**
	 * An empty key store, as a fresh install has.
	 */
	public static void install() {
		// Removing first keeps a single provider under this name, since addProvider leaves an
		// already registered provider of the same name in place and returns -1.
		Security.removeProvider("AndroidKeyStore");
		Security.addProvider(new MemoryKeyStore());
		keys.clear();
	}

	public static final class Generator extends KeyGeneratorSpi {
		private String alias;

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
			// The cast is unchecked, so init with any other spec type throws ClassCastException;
			// the alias is kept for engineGenerateKey.
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
		}

		@Override
		protected void engineInit(SecureRandom random) {
			// Init without a spec is refused because there would be no alias to store the key
			// under.
			throw new UnsupportedOperationException();
		}

		@Override
		protected void engineInit(int keySize, SecureRandom random) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected SecretKey engineGenerateKey() {
			// 32 random bytes make an AES-256 key.
			byte[] bytes = new byte[32];
			new SecureRandom().nextBytes(bytes);
			SecretKey key = new SecretKeySpec(bytes, "AES");
			// Generating again under the same alias replaces the map entry; without a prior
			// engineInit the alias is null, which HashMap accepts as a key.
			keys.put(alias, key);
			return key;
		}
	}

	/**
	 * Exposes the shared map as key entries only: entries can be looked up, listed, counted and
	 * deleted, but every write method throws, so keys arrive only through Generator.
	 */
	public static final class Store extends KeyStoreSpi {
		@Override
		public Key engineGetKey(String alias, char[] password) {
			// The password is ignored, and an unknown alias gives null.
			return keys.get(alias);
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return keys.containsKey(alias);
		}

		/**
		 * Nothing to load, because the map already holds the contents; the stream and password are
		 * ignored.
		 */
		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(keys.keySet());
		}

		@Override
		public int engineSize() {
			return keys.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return keys.containsKey(alias);
		}

		@Override
		public void engineDeleteEntry(String alias) {
			keys.remove(alias);
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			// Entries are bare secret keys with no certificates or dates, so these lookups return
			// null and engineIsCertificateEntry returns false.
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException();
		}
	}
}
